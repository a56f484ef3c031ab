@file:JvmName("ActivationCounterKt")

package com.obnenor.gandalf.counter

/**
 * Joins with a dash, for example "promo" and "open" give "promo-open".
 */
fun keyCampaignWithTrigger(campaignName: String, triggerName: String): String {
    return "$campaignName-$triggerName"
}
