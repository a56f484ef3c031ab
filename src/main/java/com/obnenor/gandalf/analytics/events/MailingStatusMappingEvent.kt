/*
 * Holds an email address and a timestamp read at construction, serialized by Gson under the keys
 * email and timestamp.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

data class MailingStatusMappingEvent(
    @SerializedName("email") val email: String,
    @SerializedName("timestamp") val timestamp: Double = currentTimeIntervalMillis
)
