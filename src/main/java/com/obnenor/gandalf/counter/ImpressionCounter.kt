/*
 * Counts impressions per event in four scopes; incrementAll adds one to each, and decrementAll
 * subtracts one from each but leaves zero values at zero.
 */
package com.obnenor.gandalf.counter

class ImpressionCounter(
    storage: CounterStorage
) : Counter<ImpressionCounterType>(storage) {

    override fun incrementAll(event: String) {
        ImpressionCounterType.values().forEach { counter ->
            increment(counter, event)
        }
    }

    override fun decrementAll(event: String) {
        ImpressionCounterType.values().forEach { counter ->
            decrement(counter, event)
        }
    }
}
