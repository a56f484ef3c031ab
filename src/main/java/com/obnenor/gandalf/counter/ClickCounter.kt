/*
 * Counts clicks per event across global, version and session scopes; each incrementAll or
 * decrementAll call updates all three keys.
 */
package com.obnenor.gandalf.counter

class ClickCounter(storage: CounterStorage) : Counter<ClickCounterType>(storage) {

    override fun incrementAll(event: String) {
        ClickCounterType.values().forEach { counter ->
            increment(counter, event)
        }
    }

    override fun decrementAll(event: String) {
        ClickCounterType.values().forEach { counter ->
            decrement(counter, event)
        }
    }
}
