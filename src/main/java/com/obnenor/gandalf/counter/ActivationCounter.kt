/*
 * Updates all four ActivationCounterType scopes for one event together. With LtoPrefsStorage the
 * counter name comes first, so GLOBAL for "x" is stored under "counter.x". keyCampaignWithTrigger
 * joins "a" and "b" as "a-b".
 */
package com.obnenor.gandalf.counter

import com.obnenor.gandalf.core.lto.LtoPrefsStorage

class ActivationCounter(storage: LtoPrefsStorage) : Counter<ActivationCounterType>(storage) {

    override fun incrementAll(event: String) {
        ActivationCounterType.values().forEach { counter ->
            increment(counter, event)
        }
    }

    override fun decrementAll(event: String) {
        ActivationCounterType.values().forEach { counter ->
            decrement(counter, event)
        }
    }
}

fun keyCampaignWithTrigger(campaignName: String, triggerName: String): String {
    return "$campaignName-$triggerName"
}
