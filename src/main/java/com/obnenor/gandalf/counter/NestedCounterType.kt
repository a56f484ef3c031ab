/*
 * Maps nested counter scopes, including a per-activation one, to key fragments that CounterStorage
 * joins with an event name.
 */
package com.obnenor.gandalf.counter

enum class NestedCounterType : CounterType {
    GLOBAL, SESSION, DAILY, ACTIVATION;

    override fun getKey(): String {
        return when (this) {
            GLOBAL -> "global_nested"
            SESSION -> "session_nested"
            DAILY -> "daily_nested"
            ACTIVATION -> "activation_nested"
        }
    }
}
