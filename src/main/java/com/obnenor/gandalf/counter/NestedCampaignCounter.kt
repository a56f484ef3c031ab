/*
 * Counts nested-campaign occurrences per event across all four NestedCounterType scopes, changing
 * every scope together in incrementAll and decrementAll.
 */
package com.obnenor.gandalf.counter

class NestedCampaignCounter(storage: CounterStorage) : Counter<NestedCounterType>(storage) {

    override fun incrementAll(event: String) {
        NestedCounterType.values().forEach { counter ->
            increment(counter, event)
        }
    }

    override fun decrementAll(event: String) {
        NestedCounterType.values().forEach { counter ->
            decrement(counter, event)
        }
    }
}
