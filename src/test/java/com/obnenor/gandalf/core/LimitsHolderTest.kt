/*
 * Checks that LimitsHolder merges a temporary limits group into the base limits only while a
 * matching purchase is recent. Receipt dates written to the shared GeneralStorage drive the
 * outcome, so the test calls getActiveLimits again after each write instead of keeping an earlier
 * result.
 */
package com.obnenor.gandalf.core

import com.google.gson.Gson
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.internal.TempPeriodLimitsModel
import com.obnenor.gandalf.session.SessionStateOwner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LimitsHolderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val storage = GeneralStorage(app, "1.0")
    private val holder = LimitsHolder(storage).apply {
        SessionStateOwner.init(app)
        // Group 7 applies after a purchase of the coins key. Group 8 has no inapps limits and is
        // not expected among the INAPP temp limits.
        initLimits(Gson().fromJson("""
            {"global_interval": 10, "inapps_limits": {"global": 5},
             "temporary_limits": [{"id": 7, "period": 60, "include_if_any_purchased": [{"key": "coins"}],
                                   "global_interval": 120, "inapps_limits": {"period": 1}},
                                  {"id": 8, "period": 30}]}
        """, Limits::class.java))
    }

    @Test
    fun temporaryGroupAppliesOnlyWithinItsPeriodAfterPurchase() {
        assertEquals(10.0, holder.getActiveLimits().globalIntervalSeconds!!, 0.0)
        // With no purchase recorded, no temporary group adds INAPP limits.
        assertEquals(emptyList<TempPeriodLimitsModel>(), holder.getActiveLimits().campaignTypeLimits[CampaignType.INAPP]!!.tempLimits)

        storage.setProductReceiptDate("coins", System.currentTimeMillis())
        val active = holder.getActiveLimits()
        // The base interval is 10 and group 7's is 120, so the merged value is 120.
        assertEquals("the stricter interval wins", 120.0, active.globalIntervalSeconds!!, 0.0)
        // The model pairs group id 7 with its inapps period limit of 1.
        assertEquals(listOf(TempPeriodLimitsModel(7, 1)), active.campaignTypeLimits[CampaignType.INAPP]!!.tempLimits)
        // The base global in-app limit of 5 still holds while the group is active.
        assertEquals(5, active.campaignTypeLimits[CampaignType.INAPP]!!.globalLimit)

        // A receipt 61 minutes old falls outside group 7's 60-unit period, which this check treats
        // as minutes, so the base interval of 10 returns.
        storage.setProductReceiptDate("coins", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61))
        assertEquals(10.0, holder.getActiveLimits().globalIntervalSeconds!!, 0.0)
    }
}
