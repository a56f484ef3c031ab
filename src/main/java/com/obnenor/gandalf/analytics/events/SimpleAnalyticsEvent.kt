/*
 * Gson-serializable event that carries only subscription and in-app status strings, stamped with
 * currentTimeIntervalMillis at construction unless a timestamp is passed.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

data class SimpleAnalyticsEvent(
    @SerializedName("subscriptionStatus")
    val subscriptionStatus: String,
    @SerializedName("inAppStatus")
    val inAppStatus: String,
    @SerializedName("timestamp")
    val timestamp: Double = currentTimeIntervalMillis
)
