/*
 * Maps impression scopes to key fragments; for example, DAILY for event "x" becomes
 * "x.daily_impressions" in the default CounterStorage.
 */
package com.obnenor.gandalf.counter

enum class ImpressionCounterType : CounterType {
    GLOBAL, VERSION, SESSION, DAILY;

    override fun getKey(): String {
        return when (this) {
            GLOBAL -> "global_impressions"
            VERSION -> "version_impressions"
            SESSION -> "session_impressions"
            DAILY -> "daily_impressions"
        }
    }
}
