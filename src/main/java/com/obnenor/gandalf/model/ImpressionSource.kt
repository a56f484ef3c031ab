/*
 * Names where an impression came from and what kind of source it is. rawValue holds each kind's
 * lowercase string.
 */
package com.obnenor.gandalf.model

data class ImpressionSource(
    val name: String,
    val type: SourceType
) {
    enum class SourceType(val rawValue: String) {
        EVENT("event"),
        TRIGGER("trigger"),
        PLACEMENT("placement")
    }
}
