/*
 * Robolectric tests that drive a GandalfManager against a BackendStub built from remoteContext and
 * check both what the backend stores per model name and what the manager reports back. setUp sets
 * the backend URL property before init, then calls setup and waits for the config-loaded callback,
 * so each test starts with the remote campaigns in place; tearDown clears the property and closes
 * the backend. remoteContext gives four campaigns, one per campaign type, each opened by its own
 * event id, and most carry a limit of 1 that a test uses up. Tests pass campaign types as int
 * values and payloads as JSON strings, and waitUntil holds the asserts until the stored lists
 * fill.
 */
package com.obnenor.gandalf

import backendstub.BackendStub
import com.obnenor.gandalf.plugin.GandalfManager
import com.obnenor.gandalf.plugin.OnCampaignUpdateCallback
import com.obnenor.gandalf.plugin.OnConfigLoadedCallback
import com.obnenor.gandalf.plugin.model.GDFCampaignType
import com.obnenor.gandalf.plugin.model.campaigns.GDFBonusCampaign
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackendEventsTest {

    /**
     * The click_limit 1 on remote_pack, global_bonus 1 on chest_gems and global_rv_limit 1 on
     * rv_gems are what the tests exhaust; chest_coins has no limit, so it is left after the gems
     * grant.
     */
    private val remoteContext = """
        {"native_elements": [{"name": "level_end", "type": "event"}, {"name": "chest_open", "type": "event"}],
         "campaigns": [
          {"name": "remote_pack", "campaign_type": "inapp", "click_limit": 1,
           "events": [{"id": "level_end", "global": {"from_value": 1, "period": 1}}],
           "nested_campaigns": [{"name": "pack_coins", "product_id": "coins_500", "type": "consumable_product_id", "global_purchase": 1, "product_context": {}}]},
          {"name": "free_chest", "campaign_type": "bonus_inapp",
           "events": [{"id": "chest_open", "global": {"from_value": 1, "period": 1}}],
           "nested_campaigns": [
             {"name": "chest_gems", "product_id": "gems_free", "type": "bonus_product_id", "global_bonus": 1, "product_context": {}},
             {"name": "chest_coins", "product_id": "coins_free", "type": "bonus_product_id", "product_context": {}}]},
          {"name": "rv_chest", "campaign_type": "rewarded_video",
           "events": [{"id": "rv_offer", "global": {"from_value": 1, "period": 1}}],
           "nested_campaigns": [{"name": "rv_gems", "product_id": "gems_rv", "type": "rewarded_product_id", "global_rv_limit": 1, "product_context": {}}]},
          {"name": "vip_offer", "campaign_type": "subscription",
           "events": [{"id": "vip_time", "global": {"from_value": 1, "period": 1}}],
           "nested_campaigns": [{"name": "vip_trial", "product_id": "vip_week", "type": "subscription_product_id", "product_context": {}}]}]}
    """.trimIndent()

    private lateinit var backend: BackendStub
    private lateinit var manager: GandalfManager

    @Before
    fun setUp() {
        backend = BackendStub(remoteContext)
        // The URL goes in before init and the callback before setup, so the first load is seen.
        System.setProperty("gandalf.backend.url", backend.url)
        manager = GandalfManager()
        manager.init(RuntimeEnvironment.getApplication(), "TestGame", "default_config.json")
        var loaded = false
        manager.setConfigLoadedCallback(object : OnConfigLoadedCallback {
            override fun onLoaded() { loaded = true }
        })
        manager.setup()
        waitUntil("config loaded") { loaded }
    }

    @After
    fun tearDown() {
        // Clearing the property keeps the next test from picking up this closed backend's URL.
        System.clearProperty("gandalf.backend.url")
        backend.close()
    }

    /**
     * Each stored record as its toString text, for substring checks.
     */
    private fun storedNames(model: String) = backend.stored(model).map { it.toString() }

    @Test
    fun campaignInteractionsReachBackendAndClickLimitStopsCampaign() {
        // level_end opens remote_pack, whose only nested product is coins_500.
        val campaign = manager.provideCampaignFor("level_end")!!
        manager.trackImpression(campaign.type.value)
        manager.trackProductClick(campaign.type.value, "coins_500")
        val bonuses = """[{"BonusName": "coins", "Quantity": 500, "FinalBalance": 800}]"""
        // The "probe" income comes before trackInApp and the "shop" income after it; the asserts
        // below expect both to carry the purchase's campaign name and impression number.
        manager.trackIncomeTransaction("probe", bonuses, "coins_500", "4.99", "USD")
        manager.trackImpressionFail(campaign.type.value, "no_fill")
        manager.trackInApp("coins_500", "4.99", "USD", "tx-1")
        manager.trackIncomeTransaction("shop", bonuses, "coins_500", "4.99", "USD")
        manager.trackExpenseTransaction("""[{"BonusName": "coins", "Quantity": 100, "FinalBalance": 700}]""")

        // Three Transaction records are expected: the two incomes and the expense.
        waitUntil("events stored") {
            listOf("Impression", "Click", "ImpressionFail", "inApps").all { backend.stored(it).isNotEmpty() } &&
                backend.stored("Transaction").size == 3
        }
        // The click names the nested campaign pack_coins, not remote_pack.
        assertTrue(storedNames("Click").single().contains("pack_coins"))
        val purchase = backend.stored("inApps").single()
        assertTrue(purchase.toString().contains("tx-1"))
        assertTrue(manager.hasProcessedPurchase("coins_500"))
        val (probe, shop) = backend.stored("Transaction").take(2)
        // take(2) expects the stored order to match the call order: probe, shop, then the expense.
        assertEquals(listOf("probe", "shop"), listOf(probe, shop).map { it["transaction_source"].asString })
        listOf(probe, shop).forEach { income ->
            assertEquals("income names the purchase's campaign", purchase["campaignName"], income["campaignName"])
            // impressionNumber is 1 because trackImpression ran once before the purchase.
            assertEquals(1, income["impressionNumber"].asInt)
            assertEquals(purchase["impressionNumber"], income["impressionNumber"])
        }
        // With click_limit 1 and one click made, level_end now yields null.
        assertNull("click limit of 1 reached", manager.provideCampaignFor("level_end"))
    }

    @Test
    fun bonusGrantShrinksNestedCampaignsOfSubscribers() {
        // chest_open opens free_chest, a bonus campaign offering both nested products.
        val chest = manager.provideCampaignFor("chest_open")!!
        assertTrue((chest as GDFBonusCampaign).products.contains("gems_free"))
        val updated = mutableListOf<String>()
        // The callback is registered by campaign name and is handed the type as an int together
        // with the name.
        manager.subscribeCampaignUpdates("free_chest", object : OnCampaignUpdateCallback {
            override fun onUpdate(campaignType: Int, campaignName: String) { updated += campaignName }
        })
        manager.trackImpression(chest.type.value)
        manager.trackProductClick(chest.type.value, "gems_free")
        // chest_gems has global_bonus 1, so one grant uses it up: free_chest is reported updated
        // once and keeps only coins_free.
        manager.trackFreeBonusGranted("gems_free")

        // Asserted with no wait, so the update is expected to arrive during the
        // trackFreeBonusGranted call.
        assertEquals(listOf("free_chest"), updated)
        val products = manager.getCurrentBonusCampaign(GDFCampaignType.Bonus.value)!!.products
        assertTrue(products.contains("coins_free") && !products.contains("gems_free"))
    }

    @Test
    fun rewardedAdsAreTrackedOnTheWatchedNestedCampaign() {
        val rv = manager.provideCampaignFor("rv_offer")!!
        manager.trackImpression(rv.type.value)
        // Selecting gems_rv makes the ads impression and click that follow count for its nested
        // campaign rv_gems, as the AdsImpression check shows.
        manager.trackAdsProductClick(rv.type.value, "gems_rv")
        manager.trackAdsImpression(rv.type.value, "{}")
        manager.trackAdsClick(rv.type.value)
        manager.trackRewardGranted("gems_rv")

        waitUntil("ads events stored") { backend.stored("AdsImpression").isNotEmpty() && backend.stored("AdsClick").isNotEmpty() }
        assertTrue(storedNames("AdsImpression").single().contains("\"campaignName\":\"rv_gems\""))
        // The lookup takes the type, campaign name and event id; the single trackImpression gave
        // number 1.
        assertEquals(1, manager.getLastImpression(rv.type.value, "rv_chest", "rv_offer")!!.impressionNumber)
        assertTrue(manager.getCurrentRewardedCampaign(rv.type.value)!!.products.contains("gems_rv"))
        // rv_gems has global_rv_limit 1, so after one reward rv_offer gives null, although the
        // campaign already shown is still returned as current.
        assertNull("the nested reward limit is used up", manager.provideCampaignFor("rv_offer"))
    }

    @Test
    fun subscriptionAndExternalPurchasesAreReported() {
        val vip = manager.provideCampaignFor("vip_time")!!
        manager.trackProductClick(vip.type.value, "vip_week")
        // With true and price "0" the activation is stored as a TrialActivation naming vip_trial.
        manager.trackSubscriptionActivation(true, "vip_week", "0", "USD")
        // The external purchase names no campaign and no transaction id, yet it is still stored
        // under inApps and counted as processed.
        manager.trackExternalInApp("starter_bundle", "2.99", "EUR")

        waitUntil("purchases stored") { backend.stored("TrialActivation").isNotEmpty() && backend.stored("inApps").isNotEmpty() }
        assertTrue(storedNames("TrialActivation").single().contains("vip_trial"))
        assertTrue(storedNames("inApps").single().contains("starter_bundle"))
        assertTrue(manager.hasProcessedPurchase("vip_week") && manager.hasProcessedPurchase("starter_bundle"))
    }

    @Test
    fun mediaSourceAndGeoIpSettingsReachRequests() {
        // The source values are expected inside a later getContext request's payload.
        manager.setMediaSource("ads_network", "spring", "group_1")
        waitUntil("context requested with media source") {
            backend.requests.any { it["method"].asString == "getContext" && it.toString().contains("ads_network") }
        }
        // A Gandalf client built directly, to reach setTurnOffGeoIP, initialSetup and the app
        // instance id property.
        val client = Gandalf(RuntimeEnvironment.getApplication(), "TestGame", "default_config.json")
        // Turning geo IP off should lead to a getToken request sent with isGeoIP false.
        client.setTurnOffGeoIP(true)
        waitUntil("new token without geo IP") {
            backend.requests.any { it["method"].asString == "getToken" && it.toString().contains("\"isGeoIP\":false") }
        }
        assertTrue(client.getTurnOffGeoIP())
        client.firebaseAppInstanceId = "firebase-1"
        // With an instance id set, initialSetup should store a mapping record and an install
        // record, the latter containing com.obnenor.gandalf.
        client.initialSetup()
        waitUntil("firebase mapping and installs stored") {
            backend.stored("FirebaseMapping").isNotEmpty() && backend.stored("TrackInstalls").isNotEmpty()
        }
        assertTrue(storedNames("TrackInstalls").single().contains("com.obnenor.gandalf"))
    }

    @Test
    fun playerStateAndMappingsReachBackend() {
        // The mode and level set here are expected inside the SessionEvent of the later custom
        // event.
        manager.setGameMode("arena")
        manager.setGameLevel(7)
        manager.trackCustomEvent("match_won", "{}")
        // The email should produce a MailingListStatusesMapping record.
        manager.setUserEmail("player@example.org")
        // unknown_event is not among the native elements, and it is expected back as an
        // InvalidNativeElement record.
        manager.provideCampaignFor("unknown_event")

        waitUntil("events stored") {
            listOf("SessionEvent", "MailingListStatusesMapping", "InvalidNativeElement").all { backend.stored(it).isNotEmpty() }
        }
        // single with a filter picks the one SessionEvent containing match_won, since other
        // session records can be stored too.
        val session = storedNames("SessionEvent").single { it.contains("match_won") }
        assertTrue(session.contains("arena") && session.contains("7"))
        assertTrue(storedNames("InvalidNativeElement").single().contains("unknown_event"))
    }
}
