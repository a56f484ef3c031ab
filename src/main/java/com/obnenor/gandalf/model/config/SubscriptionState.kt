/*
 * Subscription lifecycle states, each with a wire string.
 */
package com.obnenor.gandalf.model.config

enum class SubscriptionState(val stringValue: String) {
    INACTIVE("free"),
    ACTIVE_TRIAL("trial"),
    ACTIVE_PAID("paid"),
    EXPIRED_TRIAL("trial_cancelled"),
    EXPIRED_PAID("paid_cancelled");

    /**
     * EXPIRED_TRIAL is neither active nor paid. ACTIVE_PAID is both.
     */
    val isActive: Boolean
        get() = this == ACTIVE_TRIAL || this == ACTIVE_PAID

    val isPaid: Boolean
        get() = this == ACTIVE_PAID || this == EXPIRED_PAID

    internal companion object {
        /**
         * Case-insensitive lookup. Unknown strings fall back to INACTIVE.
         */
        fun fromValue(value: String): SubscriptionState {
            return values().find { it.stringValue.equals(value, true) } ?: INACTIVE
        }
    }
}
