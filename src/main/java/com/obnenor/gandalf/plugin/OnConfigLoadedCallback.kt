/*
 * Callback with one no-argument method, kept so minification cannot rename or strip it.
 */
package com.obnenor.gandalf.plugin

import androidx.annotation.Keep

@Keep
interface OnConfigLoadedCallback {
    fun onLoaded()
}
