package com.obnenor.gandalf.network.model

/**
 * True only when an error is present and its code equals 3.
 */
internal val ErrorResponse.invalidTokenError: Boolean
get() = error?.code == 3
