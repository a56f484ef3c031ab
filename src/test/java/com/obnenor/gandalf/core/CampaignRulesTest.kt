/*
 * Checks campaign choice, limits, LTO and feature rules with a Gandalf built from
 * rules_config.json. The shown helper asks for a campaign and records an impression for whatever
 * it returns, so each call moves the counters as a real display would. Features are read back
 * after referrer changes and purchases to check that rule options follow that state.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.Gandalf
import com.obnenor.gandalf.model.CampaignType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Campaign choice, LTO and feature rules, with the default context of rules_config.json. */
@RunWith(RobolectricTestRunner::class)
class CampaignRulesTest {

    /**
     * JUnit makes a new test instance per method, so every test starts from its own Gandalf.
     */
    private val gandalf = Gandalf(RuntimeEnvironment.getApplication(), "RulesGame", "rules_config.json")

    /**
     * An impression is tracked only when a campaign is returned; a null choice leaves the counters
     * alone.
     */
    private fun shown(event: String) = gandalf.campaign(event)?.also { gandalf.trackImpression(it.type) }?.name

    @Test
    fun placementIgnoresImpressionLimits() {
        assertEquals("placement_offer", shown("shop_screen"))
        assertEquals("placement_offer", shown("shop_screen"))
    }

    @Test
    fun eventPositionsAreCountedAndAvailabilityChecksDoNotCount() {
        // Availability checks must not advance the event count, or third_time would come up
        // earlier in the line below.
        assertFalse(gandalf.isCampaignAvailableFor("third_time", "match_end"))
        assertFalse(gandalf.isCampaignAvailableFor("third_time", "match_end"))
        // third_time is expected on every third match_end: of six calls, only calls 3 and 6 return
        // it.
        assertEquals(listOf(null, null, "third_time", null, null, "third_time"), (1..6).map { shown("match_end") })
    }

    @Test
    fun intervalPeriodAndSessionLimitsBlockRepeats() {
        assertEquals("spaced_interstitial", shown("level_start"))
        assertNull("interstitial interval", shown("level_start"))
        assertEquals("hourly_offer", shown("hourly"))
        assertNull("one per hour", shown("hourly"))
        assertEquals("once_per_session", shown("bonus_round"))
        assertNull("one per session", shown("bonus_round"))
    }

    @Test
    fun referrerLimitsFollowTheReferrer() {
        // Without a referrer, invite yields nothing and friend_gift keeps its default of 0.0.
        assertNull(shown("invite"))
        assertEquals(0.0, gandalf.getFeatures().allDefaultFeatures["friend_gift"])
        gandalf.referrerId = "friend"
        assertEquals("referral_offer", shown("invite"))
        assertEquals(5.0, gandalf.getFeatures().allDefaultFeatures["friend_gift"])
        assertEquals("no options keeps the default", true, gandalf.getFeatures().allDefaultFeatures["night_mode"])
    }

    @Test
    fun ltoTakesItsSpotAndPurchaseStopsIt() {
        assertEquals("stop_on_buy", shown("sale_time"))
        // While stop_on_buy is active, other_sale gets no campaign.
        assertNull("spot taken", shown("other_sale"))
        assertEquals(listOf("stop_on_buy"), gandalf.getLimitedOffers().map { it.campaignName })
        assertEquals("basic", gandalf.getFeatures().getString("buyer_skin"))

        // The click comes first, so the purchase that follows is tied to the LTO_INAPP campaign.
        gandalf.trackProductClick(CampaignType.LTO_INAPP, "sale_gems")
        gandalf.trackInApp("sale_gems", "1.99", "USD")
        assertTrue(gandalf.getLimitedOffers().isEmpty())
        assertEquals("gold", gandalf.getFeatures().getString("buyer_skin"))
        // stop_on_buy may be activated only once, so it does not return, and other_sale can now
        // get second_sale.
        assertNull("activation limit of 1", shown("sale_time"))
        assertEquals("second_sale", shown("other_sale"))
    }
}
