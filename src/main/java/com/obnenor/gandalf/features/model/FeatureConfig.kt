package com.obnenor.gandalf.features.model

import com.google.gson.annotations.SerializedName

/**
 * Parsed with Gson; "default" is the value used when no option matches, typed Any? so any JSON
 * value fits.
 */
internal data class FeatureConfig(
    @SerializedName("default") var defaultValue: Any? = null,
    @SerializedName("options") var options: List<FeatureOption> = emptyList()
)
