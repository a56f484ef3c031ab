/*
 * Callback delivering offers as one String, kept through minification.
 */
package com.obnenor.gandalf.plugin

import androidx.annotation.Keep

@Keep
interface OnLtoUpdateCallback {
    fun onUpdate(offers: String)
}
