/*
 * Plays the game engine's part (the engine itself is not rebuilt): its scripts call GandalfManager
 * and GdprPlugin with JSON strings and int campaign types, and an app shows a GDPRFragment. Runs
 * under Robolectric against the backend stand-in (stubs/BackendStub.kt): mvn -B test -Pexample
 */
package example

import android.os.Looper
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backendstub.BackendStub
import com.jalralix.plugin.gdpr.GdprPlugin
import com.obnenor.core.gdpr.ui.GDPRFragment
import com.obnenor.gandalf.plugin.GandalfManager
import com.obnenor.gandalf.plugin.OnConfigLoadedCallback
import com.obnenor.gandalf.plugin.OnFeaturesUpdateCallback
import com.obnenor.gandalf.plugin.OnLtoCompleteCallback
import com.obnenor.gandalf.plugin.OnLtoUpdateCallback
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Robolectric runs the whole engine flow as one test, in the order a game makes these calls.
 */
@RunWith(RobolectricTestRunner::class)
class GameEngineExample {

    /**
     * Drains the main looper and checks done up to 500 times, sleeping 20 ms between rounds, so it
     * waits at most about 10 s of sleep; if done never holds it returns without failing and the
     * run goes on.
     */
    private fun runUntil(done: () -> Boolean) {
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
    }

    @Test
    fun run() {
        // The backend is built from example/backend_context.json, and its URL property is set
        // before init and setup, the same order the backend tests use.
        val backend = BackendStub(File("example/backend_context.json").readText())
        System.setProperty("gandalf.backend.url", backend.url)
        val app = RuntimeEnvironment.getApplication()
        // The engine's activity runs before its scripts call init.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // All four callbacks are registered before setup(); only onLoaded flips loaded, which
        // runUntil below waits on.
        val gandalf = GandalfManager.getInstance()
        gandalf.init(app, "ExampleGame", "example_default.json")
        var loaded = false
        gandalf.setConfigLoadedCallback(object : OnConfigLoadedCallback {
            override fun onLoaded() { loaded = true; println("config loaded") }
        })
        gandalf.setOnFeaturesUpdateCallback(object : OnFeaturesUpdateCallback {
            // Features are read again on each update, so the print shows the values current at
            // that moment.
            override fun onUpdate() = println("features updated: ${gandalf.getAllFeatures()}")
        })
        gandalf.setLtoUpdateCallback(object : OnLtoUpdateCallback {
            override fun onUpdate(offers: String) = println("LTO update: $offers")
        })
        gandalf.setLtoCompleteCallback(object : OnLtoCompleteCallback {
            override fun onComplete(offer: String) = println("LTO complete: $offer")
        })
        // Printed before setup, so it shows the limits init alone produced.
        println("default limits: ${Gson().toJson(gandalf.limits)}")
        gandalf.setup()
        runUntil { loaded }

        // provideCampaignFor can return null once limits are reached, so the tracking runs only
        // inside let, passing the campaign type as its int value as engine scripts do.
        val campaign = gandalf.provideCampaignFor("level_end")
        println("provided campaign: ${Gson().toJson(campaign)}")
        campaign?.let {
            gandalf.trackImpression(it.type.value)
            gandalf.trackProductClick(it.type.value, "coins_500")
            // Arguments are product id, price as a string, currency code and order id.
            gandalf.trackInApp("coins_500", "4.99", "USD", "order-1")
        }
        gandalf.provideCampaignFor("level_up")
        println("features: ${gandalf.getAllFeatures()}")
        println("active offers: ${gandalf.getActiveLtoOffers()}")
        println("content: ${gandalf.getContentList("news", "banner")}")
        println("limits: ${Gson().toJson(gandalf.limits)}")
        println("in-app products: ${gandalf.inAppProducts}")
        println("subscription products: ${gandalf.subscriptionProducts}")
        // Event parameters go in as a JSON string.
        gandalf.trackCustomEvent("tutorial_done", """{"step": 3}""")
        gandalf.completeOffer("weekend_sale")
        // Waits until each of the five model names has at least one stored record; the next line
        // looks for the sessionStart record among the SessionEvent ones.
        runUntil { listOf("AppLaunch", "Impression", "Click", "inApps", "SessionEvent").all { backend.stored(it).isNotEmpty() } }
        println("session start received: ${backend.stored("SessionEvent").filter { it.toString().contains("sessionStart") }}")

        // The message is HTML; its link becomes a clickable span whose tap reaches OnLinkClicked.
        GdprPlugin.showPopup(activity, "Privacy", "<a href=\"https://example.org/terms\">Terms</a> apply", "Accept",
            object : GdprPlugin.GdprPopupCallback {
                override fun OnAcceptClicked() = println("GDPR popup: accept tapped")
                override fun OnLinkClicked(link: String) = println("GDPR popup: link tapped $link")
            })
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<Button>(com.jalralix.plugin.R.id.btnAccept).performClick()
        popup.findViewById<TextView>(com.jalralix.plugin.R.id.message).apply {
            // The TextView needs a measure and layout pass (800 px wide, free height) before
            // touches can be mapped to text; the ACTION_UP 2 px inside the padding hits the first
            // character, where the link starts.
            measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, 800, measuredHeight)
            val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, totalPaddingLeft + 2f, totalPaddingTop + 2f, 0)
            movementMethod.onTouchEvent(this, text as Spannable, tap)
        }
        GdprPlugin.hidePopup()

        // commitNow adds the fragment synchronously, so requireView works on the next line.
        val fragment = GDPRFragment.Builder().setMoreUrl("https://example.org/privacy").build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        println("GDPR screen: " + fragment.requireView().findViewById<TextView>(com.obnenor.core.R.id.txtTitle).text)

        listOf("AppLaunch", "Impression", "Click", "inApps", "SessionEvent").forEach { model ->
            println("backend received $model: ${backend.stored(model)}")
        }
        backend.close()
    }
}
