/*
 * Maps event counter scopes to key fragments; with the default CounterStorage, GLOBAL for event
 * "x" is stored under "x.global_events".
 */
package com.obnenor.gandalf.counter

enum class EventCounterType : CounterType {
    GLOBAL, VERSION, SESSION, DAILY;

    override fun getKey(): String {
        return when (this) {
            GLOBAL -> "global_events"
            VERSION -> "version_events"
            SESSION -> "session_events"
            DAILY -> "daily_events"
        }
    }
}
