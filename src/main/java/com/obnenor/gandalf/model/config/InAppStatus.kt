package com.obnenor.gandalf.model.config

/**
 * Purchase state paired with its wire string.
 */
enum class InAppStatus(val stringValue: String) {
    NEVER_PURCHASED("free"), PURCHASED("paying");

    internal companion object {
        fun fromValue(value: String): InAppStatus {
            // Matching ignores case. Unmatched input, including an empty string, defaults to
            // NEVER_PURCHASED.
            return values().find { it.stringValue.equals(value, true) } ?: NEVER_PURCHASED
        }
    }
}
