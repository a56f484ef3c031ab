/*
 * Records a failed impression as a Gson-serializable event, carrying the campaign and event
 * counters of an Impression plus a reason, subscription and in-app status strings, and level
 * state. The companion's create builds it from an Impression and a LevelStateInfo, so callers need
 * not map each field by hand. The timestamp is filled by its default when the object is built.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.analytics.model.LevelStateInfo
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

data class ImpressionFailEvent(
    @SerializedName("campaignName") val campaignName: String,
    @SerializedName("impressionNumber") val impressionNumber: Int,
    @SerializedName("sessionImpressionNumer") val sessionImpressionNumber: Int,
    @SerializedName("campaignTypeImpressionNumber") val campaignTypeImpressionNumber: Int,
    @SerializedName("campaignTypeSessionImpressionNumber") val campaignTypeSessionImpressionNumber: Int,
    @SerializedName("eventName") val eventName: String,
    @SerializedName("eventNumber") val eventNumber: Int,
    @SerializedName("sessionEventNumber") val sessionEventNumber: Int,
    @SerializedName("isDefaultConfig") val isDefault: Boolean,
    @SerializedName("reason") val reason: String,
    @SerializedName("subscriptionStatus") val subscriptionStatus: String,
    @SerializedName("inAppStatus") val inAppStatus: String,
    @SerializedName("timestamp") val timestamp: Double = currentTimeIntervalMillis,
    @SerializedName("parameters") val parameters: Map<String, String>? = null,
    @SerializedName("mode") val mode: String?,
    @SerializedName("maxLevel") val maxLevel: Int?,
    @SerializedName("level") val level: Int?
) {
    companion object {
        /**
         * Holds the same string as the JSON key of the reason field.
         */
        const val FAIL_REASON = "reason"

        /**
         * Leaves timestamp unset, so it takes currentTimeIntervalMillis at the moment create runs;
         * parameters is passed through from the impression and may be null.
         */
        fun create(
            impression: Impression,
            reason: String,
            subscription: String,
            inApp: String,
            levelState: LevelStateInfo
        ) = ImpressionFailEvent(
            campaignName = impression.campaignName,
            impressionNumber = impression.impressionNumber,
            sessionImpressionNumber = impression.sessionImpressionNumber,
            campaignTypeImpressionNumber = impression.campaignTypeImpressionNumber,
            campaignTypeSessionImpressionNumber = impression.campaignTypeSessionImpressionNumber,
            eventName = impression.eventName,
            eventNumber = impression.eventNumber,
            sessionEventNumber = impression.sessionEventNumber,
            isDefault = impression.isDefaultConfig,
            reason = reason,
            subscriptionStatus = subscription,
            inAppStatus = inApp,
            parameters = impression.parameters,
            mode = levelState.mode,
            maxLevel = levelState.maxLevel,
            level = levelState.level
        )
    }
}
