/*
 * Applies each event's increment or decrement to every RewardCounterType value in turn, using the
 * per-type operations inherited from Counter.
 */
package com.obnenor.gandalf.counter

class RewardGrantCounter(storage: CounterStorage) : Counter<RewardCounterType>(storage) {

    override fun incrementAll(event: String) {
        RewardCounterType.values().forEach {
            increment(it, event)
        }
    }

    override fun decrementAll(event: String) {
        RewardCounterType.values().forEach {
            decrement(it, event)
        }
    }
}
