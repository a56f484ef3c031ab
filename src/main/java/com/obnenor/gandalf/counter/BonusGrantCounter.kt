/*
 * Counts bonus grants per event; incrementAll and decrementAll touch all three BonusCounterType
 * scopes, and a decrement never goes below zero.
 */
package com.obnenor.gandalf.counter

class BonusGrantCounter (storage: CounterStorage) : Counter<BonusCounterType>(storage) {

    override fun incrementAll(event: String) {
        BonusCounterType.values().forEach { counter ->
            increment(counter, event)
        }
    }

    override fun decrementAll(event: String) {
        BonusCounterType.values().forEach { counter ->
            decrement(counter, event)
        }
    }
}
