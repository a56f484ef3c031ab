/*
 * Exercises the GandalfManager facade end to end under Robolectric, and setUp gives every test a
 * new manager initialised with default_config.json. LTO and feature callbacks arrive on the main
 * looper after background work, so tests register them first and then poll with waitUntil instead
 * of asserting at once. Settings written through the manager, such as subscriptionStatus and
 * environment, are expected to persist: a second manager and a directly built Gandalf read them
 * back.
 */
package com.obnenor.gandalf

import android.content.Intent
import android.net.Uri
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.network.Environment
import com.obnenor.gandalf.plugin.GandalfManager
import com.obnenor.gandalf.plugin.OnFeaturesUpdateCallback
import com.obnenor.gandalf.plugin.OnLtoCompleteCallback
import com.obnenor.gandalf.plugin.OnLtoUpdateCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GandalfManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var manager: GandalfManager

    @Before
    fun setUp() {
        manager = GandalfManager()
        manager.init(app, "TestGame", "default_config.json")
    }

    @Test
    fun initAppliesDefaultContext() {
        assertTrue(manager.isInitialized)
        assertTrue(manager.clientId.isNotEmpty())
        // The interval comes from the config's limits, and the zero delta demands exactly 1800.0.
        assertEquals(1800.0, manager.limits.sessionsInterval, 0.0)
        assertTrue(manager.inAppProducts.contains("coins_100"))
        assertTrue(manager.subscriptionProducts.contains("vip_month"))
        // Default features come back as one JSON string, so the check matches the serialized key
        // and value text.
        assertTrue(manager.getAllDefaultFeatures().contains("\"double_xp\":false"))
    }

    @Test
    fun getInstanceHandsTheInitializedManagerToLaterCalls() {
        // getInstance is expected to return the same object on each call, so the init made through
        // the first call is visible to the second.
        GandalfManager.getInstance().init(app, "TestGame", "default_config.json")
        assertTrue(GandalfManager.getInstance().inAppProducts.contains("coins_100"))
    }

    @Test
    fun ltoLaunchesOnTriggerAndCompletes() {
        val updates = mutableListOf<String>()
        val completed = mutableListOf<String>()
        manager.setLtoUpdateCallback(object : OnLtoUpdateCallback {
            override fun onUpdate(offers: String) { updates += offers }
        })
        manager.setLtoCompleteCallback(object : OnLtoCompleteCallback {
            override fun onComplete(offer: String) { completed += offer }
        })

        // Firing level_up is expected to launch the summer_sale LTO, which then shows in
        // getActiveLtoOffers at once and in an update callback once the looper runs.
        assertEquals("summer_sale", manager.provideCampaignFor("level_up")?.name)
        assertTrue(manager.getActiveLtoOffers().contains("summer_sale"))
        waitUntil("LTO update") { updates.any { it.contains("summer_sale") } }

        manager.completeOffer("summer_sale")
        waitUntil("LTO complete") { completed.isNotEmpty() }
        assertTrue(completed.single().contains("summer_sale"))
        // Completing the only active offer leaves an empty JSON array.
        assertEquals("[]", manager.getActiveLtoOffers())
    }

    @Test
    fun settingsAreStoredAndAppliedToChoicesAndFeatures() {
        var featureUpdates = 0
        manager.setOnFeaturesUpdateCallback(object : OnFeaturesUpdateCallback {
            override fun onUpdate() { featureUpdates++ }
        })
        // One update is expected after init alone; before records that count, so the next wait
        // passes only on a new evaluation caused by the subscription change.
        waitUntil("initial features") { featureUpdates > 0 }
        val before = featureUpdates
        assertTrue(manager.getAllDefaultFeatures().contains("\"vip_banner\":false"))

        // With an active trial, vip_banner is expected to turn true and daily_bonus to stop being
        // offered.
        manager.subscriptionStatus = SubscriptionState.ACTIVE_TRIAL
        waitUntil("features re-evaluated") { featureUpdates > before }
        assertTrue(manager.getAllDefaultFeatures().contains("\"vip_banner\":true"))
        assertNull(manager.provideCampaignFor("daily_bonus"))

        manager.environment = Environment.STAGE
        // The new manager on the same application is expected to read back the stored subscription
        // state.
        val restarted = GandalfManager()
        restarted.init(app, "TestGame", "default_config.json")
        assertTrue(restarted.getAllDefaultFeatures().contains("\"vip_banner\":true"))
        assertEquals(Environment.STAGE, Gandalf(app, "TestGame", "default_config.json").environment)
    }

    @Test
    fun contentIsSelectedByKeyAndTags() {
        // Counts "link" keys in the returned JSON, which means two banner items are expected under
        // the news key.
        assertEquals(2, Regex("\"link\"").findAll(manager.getContentList("news", "banner")).count())
        // Tags go in as a JSON array string, and only the b.png item is expected to carry the sale
        // tag.
        val sale = manager.getContentList("news", "banner", "[\"sale\"]")
        assertTrue(sale.contains("b.png") && !sale.contains("a.png"))
        assertEquals("https://example.org/a.png", manager.getEarliestContent("news", "banner")?.link)
        assertEquals("https://example.org/b.png", manager.getLatestContent("news", "banner")?.link)
    }

    @Test
    fun openCampaignDestinationStartsViewIntent() {
        // Robolectric records the started activity instead of launching it, so the test reads back
        // the ACTION_VIEW intent and its data.
        manager.openCampaignDestination("https://example.org/promo")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.org/promo"), intent.data)
    }
}
