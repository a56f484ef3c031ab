package com.jalralix.plugin.utils

import android.content.Context
import android.content.res.Configuration

fun Context.isDarkMode(): Boolean {
    // Masking keeps only the night bits; UI_MODE_NIGHT_UNDEFINED also returns false, so light is
    // the default.
    val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    when (currentNightMode) {
        Configuration.UI_MODE_NIGHT_NO -> {} // Night mode is not active, we're using the light theme
        Configuration.UI_MODE_NIGHT_YES -> {
            return true
        } // Night mode is active, we're using dark theme
    }
    return false
}
