/*
 * Robolectric tests of GdprPlugin's popup: each test shows it on a fresh activity, reads the
 * dialog through ShadowDialog.getLatestDialog and drives it by a click or a synthetic touch. The
 * shared callback adds "accept" for the button and the link's URL for a link tap to events, so
 * each test checks that list in order. tapTextStart lays the message out and sends one ACTION_UP
 * at its first character through the TextView's movement method. Each test ends with hidePopup.
 */
package com.jalralix.plugin.gdpr

import android.app.Activity
import android.text.Spannable
import android.view.MotionEvent
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.TextView
import com.jalralix.plugin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GdprPluginTest {

    /**
     * JUnit builds a new instance for each test, so events starts empty every time.
     */
    private val events = mutableListOf<String>()
    private val callback = object : GdprPlugin.GdprPopupCallback {
        override fun OnAcceptClicked() { events += "accept" }
        override fun OnLinkClicked(link: String) { events += link }
    }

    private fun showOn(activity: Activity) {
        GdprPlugin.showPopup(activity, "Privacy", "Read <a href=\"https://example.org/terms\">terms</a>", "OK", callback)
    }

    @Test
    fun showPopupShowsTextsAndReportsAcceptUntilHidden() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        showOn(activity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Privacy", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Read terms", dialog.findViewById<TextView>(R.id.message).text.toString())
        val accept = dialog.findViewById<Button>(R.id.btnAccept)
        assertEquals("OK", accept.text.toString())
        // Accept reports once but leaves the dialog showing; only hidePopup closes it.
        accept.performClick()
        assertEquals(listOf("accept"), events)
        assertTrue(dialog.isShowing)

        // This message begins with plain text ("Read "), so a tap on its first character must not
        // reach the callback.
        tapTextStart(dialog.findViewById(R.id.message))
        assertEquals(listOf("accept"), events)

        GdprPlugin.hidePopup()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun linkTapReachesCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Here the link starts the message, so the same first-character tap lands on it and
        // reports its href.
        GdprPlugin.showPopup(activity, "Privacy", "<a href=\"https://example.org/terms\">Terms</a> apply", "OK", callback)
        tapTextStart(ShadowDialog.getLatestDialog().findViewById(R.id.message))
        assertEquals(listOf("https://example.org/terms"), events)
        GdprPlugin.hidePopup()
    }

    private fun tapTextStart(message: TextView) {
        // The view needs a measure and layout pass (1000 px wide, free height) before it has a
        // text layout to map the touch; the point 2 px inside the padding falls on the first
        // character.
        message.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        message.layout(0, 0, 1000, message.measuredHeight)
        val x = message.totalPaddingLeft + 2f
        val y = message.totalPaddingTop + 2f
        message.movementMethod.onTouchEvent(message, message.text as Spannable, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    @Config(qualifiers = "night")
    fun darkModeUsesWhiteText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        showOn(activity)
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title)
        assertEquals(activity.getColor(R.color.text_color_white), title.currentTextColor)
        GdprPlugin.hidePopup()
    }
}
