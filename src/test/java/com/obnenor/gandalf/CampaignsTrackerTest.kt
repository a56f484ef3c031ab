/*
 * Checks campaign choice and tracking through a GandalfManager that setUp builds fresh and
 * initialises from default_config.json before each test. Each test asks provideCampaignFor for an
 * event and reports impressions, product clicks and in-app purchases with the campaign type's
 * value. It then asserts what later choices return, so the order of calls in a test is part of
 * what it checks.
 */
package com.obnenor.gandalf

import com.obnenor.gandalf.plugin.GandalfManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CampaignsTrackerTest {

    private lateinit var manager: GandalfManager

    @Before
    fun setUp() {
        manager = GandalfManager()
        manager.init(RuntimeEnvironment.getApplication(), "TestGame", "default_config.json")
    }

    @Test
    fun impressionLimitStopsCampaignAfterTwoShows() {
        // The config is expected to cap starter_pack at two impressions, so the third request for
        // level_end returns null.
        repeat(2) {
            val campaign = manager.provideCampaignFor("level_end")
            assertEquals("starter_pack", campaign?.name)
            manager.trackImpression(campaign!!.type.value)
        }
        assertNull(manager.provideCampaignFor("level_end"))
    }

    @Test
    fun purchaseAfterProductClickIsProcessedAndExcludesCampaign() {
        assertEquals("not_for_buyers", manager.provideCampaignFor("shop_open")?.name)
        val offer = manager.provideCampaignFor("level_end")!!
        manager.trackImpression(offer.type.value)
        // The click on coins_100 comes before trackInApp on purpose; purchaseWithoutClickIsDropped
        // shows that a purchase with no prior click is not processed.
        manager.trackProductClick(offer.type.value, "coins_100")
        manager.trackInApp("coins_100", "0.99", "USD")

        assertTrue(manager.hasProcessedPurchase("coins_100"))
        assertNull(manager.provideCampaignFor("shop_open"))

        // reset is expected to forget processed purchases, so the buyer exclusion on shop_open
        // stops applying.
        manager.reset()
        assertFalse(manager.hasProcessedPurchase("coins_100"))
        assertEquals("not_for_buyers", manager.provideCampaignFor("shop_open")?.name)
    }

    @Test
    fun purchaseWithoutClickIsDropped() {
        manager.trackInApp("coins_100", "0.99", "USD")
        assertFalse(manager.hasProcessedPurchase("coins_100"))
    }
}
