/*
 * Gson-serializable session record. Unlike the other events, both timestamps must be passed in,
 * and they are written under snake_case keys.
 */
package com.obnenor.gandalf.analytics.events

import com.google.gson.annotations.SerializedName

data class StartEndSessionEvent(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("opening_timestamp")
    val openTimestamp: Double,
    @SerializedName("closing_timestamp")
    val closeTimestamp: Double
)
