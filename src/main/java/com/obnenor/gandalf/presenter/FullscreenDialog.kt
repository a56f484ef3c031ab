/*
 * A Dialog subclass that calls ensureFullscreen again each time its window regains focus, so the
 * fullscreen setup is reapplied after focus returns.
 */
package com.obnenor.gandalf.presenter

import android.app.Dialog
import android.content.Context

import com.obnenor.gandalf.utils.extensions.ensureFullscreen

internal class FullscreenDialog(context: Context,
                       themeResId: Int) : Dialog(context, themeResId) {

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            ensureFullscreen()
        }
    }
}
