/*
 * Splashscreen variant whose only data is a timeout held as a double.
 */
package com.obnenor.gandalf.model.internal

data class NoSplash(
    val timeout: Double
): Splashscreen()
