/*
 * Maps each activation scope to the key fragment that CounterStorage combines with an event name.
 */
package com.obnenor.gandalf.counter

enum class ActivationCounterType : CounterType {
    GLOBAL, SESSION, DAILY, PERIOD;

    override fun getKey(): String {
        return when (this) {
            GLOBAL -> "counter"
            SESSION -> "sessionCounter"
            DAILY -> "dailyCounter"
            PERIOD -> "periodCounter"
        }
    }
}
