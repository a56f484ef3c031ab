/*
 * Maps click scopes to key fragments; CounterStorage combines each one with an event name.
 */
package com.obnenor.gandalf.counter

enum class ClickCounterType : CounterType {
    GLOBAL, VERSION, SESSION;

    override fun getKey(): String {
        return when (this) {
            GLOBAL -> "global_clicks"
            VERSION -> "version_clicks"
            SESSION -> "session_clicks"
        }
    }
}
