/*
 * Applies each event to every TempImpressionCounterType value, and resets one counter type under
 * the keys of all campaign types for a given limit id.
 */
package com.obnenor.gandalf.counter

import com.obnenor.gandalf.model.CampaignType

class TempImpressionCounter(storage: CounterStorage) : Counter<TempImpressionCounterType>(storage) {

    override fun incrementAll(event: String) {
        TempImpressionCounterType.values().forEach {
            increment(it, event)
        }
    }

    override fun decrementAll(event: String) {
        TempImpressionCounterType.values().forEach {
            decrement(it, event)
        }
    }


    /**
     * Loops over every CampaignType value, so the reset reaches each campaign type's key for this
     * limitId, not just one.
     */
    fun reset(counter: TempImpressionCounterType, limitId: Long) {
        CampaignType.values().forEach { campaignType ->
            val key = keyCampaignTypePeriodLimit(campaignType, limitId)
            reset(counter, key)
        }
    }
}

/**
 * Joins the campaign type's raw value and the limit id with a hyphen; limitId 7 gives
 * "<rawValue>-7".
 */
fun keyCampaignTypePeriodLimit(campaignType: CampaignType, limitId: Long) = "${campaignType.rawValue}-${limitId}"
