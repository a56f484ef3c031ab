/*
 * Counts occurrences of each event across global, version, session and daily scopes, updating all
 * four keys in one incrementAll or decrementAll call.
 */
package com.obnenor.gandalf.counter

class EventCounter(storage: CounterStorage) : Counter<EventCounterType>(storage) {
    override fun incrementAll(event: String) {
        EventCounterType.values().forEach { counter ->
            increment(counter, event)
        }
    }

    override fun decrementAll(event: String) {
        EventCounterType.values().forEach { counter ->
            decrement(counter, event)
        }
    }
}
