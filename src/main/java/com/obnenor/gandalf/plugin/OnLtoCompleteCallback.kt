/*
 * Callback delivering a single offer as a String, kept through minification.
 */
package com.obnenor.gandalf.plugin

import androidx.annotation.Keep

@Keep
interface OnLtoCompleteCallback {
    fun onComplete(offer: String)
}
