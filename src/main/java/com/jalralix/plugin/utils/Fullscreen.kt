/*
 * Hides the status and navigation bars of windows and dialogs, using WindowInsetsController on API
 * 30 and above and the older systemUiVisibility flags below that. showFullScreen is the entry
 * point: it lets content draw behind the bars, hides them, shows the dialog while it is
 * unfocusable and then allows focus again. Dialog.ensureFullscreen can be run again whenever the
 * bars come back.
 */
package com.jalralix.plugin.utils

import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

fun Window.configFullscreen() {
    setDecorFitsSystemWindowCompat(false)
    ensureFullscreen()
}

fun Window.ensureFullscreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        with(insetsController) {
            // A swipe brings the bars back only briefly, and they then hide again on their own.
            this?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            this?.hide(WindowInsets.Type.systemBars())
        }
    } else {
        // IMMERSIVE_STICKY gives the same swipe-to-peek behaviour below API 30. The LAYOUT flags
        // keep content laid out behind the bars, so it does not move when they appear.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}

fun Dialog.ensureFullscreen() = window?.ensureFullscreen()

fun Dialog.showFullScreen() {
    // The window cannot take focus while show() runs, so the bar settings made just before are in
    // place first; focus is allowed again right after.
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )

    window?.configFullscreen()

    show()

    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}

/**
 * Set whether the decor view should fit system windows. Equivalent to [Window.setDecorFitsSystemWindows].
 *
 * For SDK < 30 this emulates the behavior through the decor view's system UI layout flags.
 *
 * @param fitsSystemWindows decor should fit.
 */
fun Window.setDecorFitsSystemWindowCompat(fitsSystemWindows: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setDecorFitsSystemWindows(fitsSystemWindows)
    } else {
      @Suppress("DEPRECATION")
      val oldVal = decorView.systemUiVisibility
      @Suppress("DEPRECATION")
      decorView.systemUiVisibility = if (fitsSystemWindows) {
        // Only the three layout bits are cleared here, and every other visibility flag already set
        // is kept.
        oldVal and
          (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).inv()
      } else {
        oldVal or
          (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
      }
    }
}
