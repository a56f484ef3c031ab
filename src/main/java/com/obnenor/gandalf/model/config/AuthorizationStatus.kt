package com.obnenor.gandalf.model.config

/**
 * Authorization state paired with its lowercase wire string.
 */
enum class AuthorizationStatus(val stringValue: String) {
    AUTHORIZED("authorized"), UNAUTHORIZED("unauthorized"), UNKNOWN("unknown");

    internal companion object {
        /**
         * The match ignores case, so "Authorized" gives AUTHORIZED. Any unmatched string gives
         * UNKNOWN.
         */
        fun fromValue(value: String): AuthorizationStatus {
            return values().find { it.stringValue.equals(value, true) } ?: UNKNOWN
        }
    }
}
