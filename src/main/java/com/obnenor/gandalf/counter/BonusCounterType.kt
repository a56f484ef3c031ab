/*
 * Maps global, session and daily bonus scopes to the key fragments used by counter storage.
 */
package com.obnenor.gandalf.counter

enum class BonusCounterType : CounterType {
    GLOBAL, SESSION, DAILY;

    override fun getKey(): String {
        return when (this) {
            GLOBAL -> "global_bonuses"
            SESSION -> "session_bonuses"
            DAILY -> "daily_bonuses"
        }
    }
}
