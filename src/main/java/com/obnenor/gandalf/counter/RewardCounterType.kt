/*
 * Maps global, session and daily reward scopes to key fragments for CounterStorage keys.
 */
package com.obnenor.gandalf.counter

enum class RewardCounterType : CounterType {
    GLOBAL, SESSION, DAILY;

    override fun getKey(): String {
        return when (this) {
            GLOBAL -> "global_rewards"
            SESSION -> "session_rewards"
            DAILY -> "daily_rewards"
        }
    }
}
