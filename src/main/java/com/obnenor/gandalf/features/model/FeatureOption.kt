/*
 * Maps one JSON option: a value with its trigger, which defaults to an empty FeatureTrigger.
 */
package com.obnenor.gandalf.features.model

import com.google.gson.annotations.SerializedName

internal data class FeatureOption(
    @SerializedName("value") var value: Any?,
    @SerializedName("trigger") var trigger: FeatureTrigger = FeatureTrigger()
)
