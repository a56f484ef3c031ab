/*
 * Records an invalid native element by name, with optional parameter strings serialized under the
 * key parameters and a timestamp read at construction.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

data class InvalidNativeElementEvent(
    @SerializedName("name") val name: String,
    @SerializedName("parameters") val eventParams: List<String>? = null,
    @SerializedName("timestamp") val timestamp: Double = currentTimeIntervalMillis
)
