/*
 * Sends debug and error messages to logcat under one tag. The shared mutable isEnabled flag
 * silences both methods at once.
 */
package com.obnenor.gandalf.utils

import android.util.Log

internal object Logger {

    private const val TAG = "[Gandalf]"

    var isEnabled: Boolean = true

    fun log(message: String) {
        if (!isEnabled)
            return

        Log.d(TAG, message)
    }

    fun logError(
        message: String,
        error: Throwable? = null
    ) {
        if (!isEnabled)
            return

        if (error != null) {
            Log.e(TAG, message, error)
        } else {
            Log.e(TAG, message)
        }
    }

}
