/*
 * Pairs an app instance id with a timestamp taken at construction, serialized under its annotated
 * Gson keys.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

data class FirebaseMappingEvent(
    @SerializedName("app_instance_id")
    val appInstanceId: String,
    @SerializedName("timestamp")
    val timestamp: Double = currentTimeIntervalMillis
)
