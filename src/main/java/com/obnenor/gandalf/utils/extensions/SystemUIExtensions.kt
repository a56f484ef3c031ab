/*
 * Full-screen helpers built on AndroidX WindowCompat, which handles the API-level differences
 * itself. On API 28 and above, the dialog window also extends into the display cutout. The file
 * also offers a hook for the cutout's top inset and screen-size getters.
 */
package com.obnenor.gandalf.utils.extensions

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun Window.configFullscreen() {
    WindowCompat.setDecorFitsSystemWindows(this, false)
    ensureFullscreen()
}

fun Window.ensureFullscreen() {
    WindowCompat.getInsetsController(this, decorView)?.run {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

fun Dialog.ensureFullscreen() = window?.ensureFullscreen()

fun Dialog.showFullScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // SHORT_EDGES lets the window draw into a cutout along the short edges; it is set before
        // show so it applies when the window is added.
        window?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )

    window?.configFullscreen()

    show()

    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}

fun View.setupInsets(
    apply: (topInset: Int) -> Unit
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Below API 28 no listener is installed, so apply is never called. Without a cutout it
        // receives 0. The insets are returned unchanged so child views still get them.
        setOnApplyWindowInsetsListener { _, insets ->
            apply(insets.displayCutout?.safeInsetTop ?: 0)
            insets
        }
    }
}

/**
 * Sizes in pixels, taken from the display metrics of this context's resources.
 */
val Context.screenWidth get() = this.resources.displayMetrics.widthPixels
val Context.screenHeight get() = this.resources.displayMetrics.heightPixels
