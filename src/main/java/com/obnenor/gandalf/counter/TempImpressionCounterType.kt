/*
 * Single counter type, keyed by the string "period_impressions".
 */
package com.obnenor.gandalf.counter

enum class TempImpressionCounterType : CounterType {
    PERIOD;

    override fun getKey(): String =
        when(this) {
            PERIOD -> "period_impressions"
        }
}
