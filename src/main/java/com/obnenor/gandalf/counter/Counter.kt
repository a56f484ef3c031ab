/*
 * Generic per-event counter over a CounterType enum. Each operation turns the type into its key
 * and reads or writes an Int in CounterStorage, so subclasses only choose which scopes
 * incrementAll and decrementAll walk.
 */
package com.obnenor.gandalf.counter

import kotlin.math.max

abstract class Counter<T : CounterType>(protected val storage: CounterStorage) {

    fun increment(counter: T, event: String) {
        val current = getValue(event, counter)
        storage.setCounter(event, counter.getKey(), current + 1)
    }

    fun decrement(counter: T, event: String) {
        val current = getValue(event, counter)
        // The value is clamped at zero, so decrementing an absent or zero counter stores 0.
        storage.setCounter(event, counter.getKey(), max(0, current - 1))
    }

    fun setValue(event: String, counter: T, value: Int) {
        storage.setCounter(event, counter.getKey(), value)
    }

    fun getValue(event: String, counter: T): Int {
        return storage.getCounter(event, counter.getKey())
    }

    fun reset(counter: T, event: String) {
        storage.reset(event, counter.getKey())
    }

    fun resetAll(counter: T) {
        storage.resetAll(counter.getKey())
    }

    abstract fun incrementAll(event: String)
    abstract fun decrementAll(event: String)
}
