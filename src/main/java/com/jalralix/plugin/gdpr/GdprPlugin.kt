/*
 * Shows a single full-screen consent dialog that cannot be cancelled, and hands its HTML link taps
 * and accept taps back through a callback. showPopup first dismisses any earlier dialog, then
 * builds a fresh one, fills and themes its views, stores it in the shared companion field
 * presentedDialog and shows it full screen. hidePopup and every new showPopup go through
 * dismissDialog, which always clears that field, even when dismissal throws.
 */
package com.jalralix.plugin.gdpr

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.jalralix.plugin.R
import com.jalralix.plugin.utils.InternalLinkMovementMethod
import com.jalralix.plugin.utils.ensureFullscreen
import com.jalralix.plugin.utils.isDarkMode
import com.jalralix.plugin.utils.showFullScreen

class GdprPlugin {
    interface GdprPopupCallback {
        fun OnAcceptClicked()
        fun OnLinkClicked(link: String)
    }

    companion object {
        private const val TAG = "GdprPlugin"

        /**
         * Process-wide state that tracks at most one dialog: showPopup replaces it and
         * dismissDialog clears it.
         */
        private var presentedDialog: Dialog? = null

        @JvmStatic
        fun showPopup(
            context: Context,
            title: String,
            message: String,
            acceptButton: String,
            callback: GdprPopupCallback,
        ) {
            // Because the old dialog is dismissed first, calling showPopup twice leaves only the
            // second dialog on screen.
            dismissDialog()
            val dialog = createDialog(context)
            // A window feature must be requested before content is added, so this call has to come
            // before setContentView.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Back presses and outside touches cannot close the dialog; only hidePopup or a later
            // showPopup removes it.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_gdpr)
            // applyTheme looks up views by id, so it works only after setContentView has inflated
            // the layout.
            dialog.applyTheme()
            dialog.findViewById<TextView>(R.id.title).text = title

            dialog.findViewById<TextView>(R.id.message).apply {
                // The message is parsed as HTML, so its anchors become URLSpans for
                // InternalLinkMovementMethod to catch.
                text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
                movementMethod = InternalLinkMovementMethod(object : InternalLinkMovementMethod.OnLinkClickedListener {
                    override fun onLinkClicked(url: String?): Boolean {
                        // A link with no URL is not forwarded to the callback.
                        if (url == null) return false

                        callback.OnLinkClicked(url)
                        return true
                    }
                })
            }

            dialog.findViewById<Button>(R.id.btnAccept).apply {
                text = acceptButton
                // Accepting only notifies the callback; the dialog stays open until hidePopup is
                // called.
                setOnClickListener { callback.OnAcceptClicked() }
            }

            presentedDialog = dialog
            presentedDialog?.showFullScreen()
        }

        @JvmStatic
        fun hidePopup() {
            dismissDialog()
        }

        private fun createDialog(context: Context): Dialog {
            // Whenever the dialog regains focus, the system bars are hidden again, because bars
            // revealed by a swipe or by other windows would otherwise stay visible.
            return object : Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    super.onWindowFocusChanged(hasFocus)
                    if (hasFocus) {
                        ensureFullscreen()
                    }
                }
            }
        }

        private fun dismissDialog() {
            try {
                // The dialog is dismissed only if it is still showing; a null or already hidden
                // dialog is skipped.
                if (presentedDialog?.isShowing == true) presentedDialog?.dismiss()
            } catch (e: Exception) {
                Log.w(TAG, "Error while dismiss dialog.", e)
            } finally {
                // The field is cleared in finally, so a failed dismissal never leaves a stale
                // dialog for the next call.
                presentedDialog = null
            }
        }


        /**
         * If the context's uiMode reports night mode, white text and the dark button and
         * background drawables are used; otherwise black text and the light ones. Links reuse the
         * text colour.
         */
        private fun Dialog.applyTheme() {
            val isDarkMode = context.isDarkMode()

            val textColor = ContextCompat.getColor(
                context,
                if (isDarkMode) R.color.text_color_white else R.color.text_color_black
            )

            findViewById<TextView>(R.id.title).apply {
                setTextColor(textColor)
            }

            findViewById<TextView>(R.id.message).apply {
                setTextColor(textColor)
                setLinkTextColor(textColor)
            }

            findViewById<Button>(R.id.btnAccept).apply {
                setBackgroundResource(
                    if (isDarkMode) R.drawable.bg_accept_button_dark_selector
                    else R.drawable.bg_accept_button_selector
                )
            }

            findViewById<View>(R.id.contentPanel).apply {
                setBackgroundResource(
                    if (isDarkMode) R.drawable.bg_img_black
                    else R.drawable.bg_img
                )
            }
        }
    }
}
