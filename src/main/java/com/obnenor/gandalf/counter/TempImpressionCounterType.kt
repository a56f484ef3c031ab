package com.obnenor.gandalf.counter

enum class TempImpressionCounterType : CounterType {
    PERIOD;

    override val key: String
        get() = when(this) {
            // This string is the storage key; renaming it orphans counts already saved under the
            // old key.
            PERIOD -> "period_impressions"
        }
}
