/*
 * Carries a set of installed app strings plus a timestamp, serialized by Gson under keys apps and
 * timestamp.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

data class TrackInstallEvent(
    @SerializedName("apps")
    val installedApps: Set<String>,
    @SerializedName("timestamp")
    val timestamp: Double = currentTimeIntervalMillis
)
