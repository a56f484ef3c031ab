/*
 * Lowercase labels for the orientation values Application reports.
 */
package com.obnenor.gandalf.model.config

enum class Orientation(val value: String) {
    BOTH("both"),
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    UNKNOWN("unknown")
}
