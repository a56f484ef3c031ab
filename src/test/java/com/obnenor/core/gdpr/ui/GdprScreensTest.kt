/*
 * Robolectric tests of the consent screen and its web view. showFragment builds a fragment from a
 * GDPRFragment.Builder, commits it into a fresh FragmentActivity's content view with commitNow so
 * its view exists on return, and hands back the activity and that view. The tests check the texts
 * the builder sets, that accept stores consent, that a more URL shows the more button and starts
 * WebViewActivity with it, and how WebViewActivity behaves with and without a URL.
 */
package com.obnenor.core.gdpr.ui

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.obnenor.gandalf.waitUntil
import com.obnenor.core.R
import com.obnenor.core.gdpr.GDPR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GdprScreensTest {

    private fun showFragment(builder: GDPRFragment.Builder): Pair<FragmentActivity, View> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = builder.build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment.requireView()
    }

    @Test
    fun builtFragmentShowsTextsAndAcceptGrantsConsent() {
        // The accept text is set to the gdpr_dialog_more string, read back as "More"; with no more
        // URL set, the more button stays gone.
        val (_, view) = showFragment(GDPRFragment.Builder().setAcceptButtonText(R.string.gdpr_dialog_more))
        assertEquals("Welcome", view.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gdpr_dialog_body),
            view.findViewById<TextView>(R.id.txtBody).text.toString())
        assertEquals(View.GONE, view.findViewById<Button>(R.id.btnMore).visibility)
        val accept = view.findViewById<Button>(R.id.btnAccept)
        assertEquals("More", accept.text.toString())

        accept.performClick()
        // Accepting stores consent where a new GDPR on the application can read it.
        assertTrue(GDPR(RuntimeEnvironment.getApplication()).isGranted())
    }

    @Test
    fun lottieAssetIsLoaded() {
        val (_, view) = showFragment(GDPRFragment.Builder().setLottieAssetsPath("consent_anim.json"))
        val animation = view.findViewById<LottieAnimationView>(R.id.lottieAnimation)
        // Lottie loads the asset asynchronously, so the test waits for a composition instead of
        // asserting at once.
        waitUntil("animation loaded") { animation.composition != null }
    }

    @Test
    fun moreButtonOpensWebViewActivityWithTheUrl() {
        val (activity, view) = showFragment(GDPRFragment.Builder().setMoreUrl("https://example.org/privacy"))
        view.findViewById<Button>(R.id.btnMore).apply {
            assertEquals(View.VISIBLE, visibility)
            performClick()
        }
        // Robolectric records the intent the click started without running that activity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        assertEquals("https://example.org/privacy", started.getStringExtra(WebViewActivity.URL))
    }

    @Test
    fun webViewActivityLoadsUrlAndCloseFinishes() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra(WebViewActivity.URL, "https://example.org/privacy")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The web view's shadow keeps the last URL passed to loadUrl.
        assertEquals("https://example.org/privacy", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        activity.findViewById<ImageButton>(R.id.closeBtn).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webViewActivityWithoutUrlFinishes() {
        // Built with no intent extras, the activity has no URL and finishes during setup.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }
}
