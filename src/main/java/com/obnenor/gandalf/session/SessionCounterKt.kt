package com.obnenor.gandalf.session

/**
 * Treats zero as "empty", for example a session counter that has not yet been incremented.
 */
fun Int.isEmpty() = this == 0
