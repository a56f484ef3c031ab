/*
 * Defines the JSON payload sent for a campaign event. It copies an Impression's campaign name and
 * counters, adds the subscription and in-app status strings, and adds the current level state.
 * Field names are fixed by SerializedName, so renaming a Kotlin property does not change the wire
 * format. The timestamp default is evaluated at construction, so it records when the event object
 * was built, not when it was uploaded.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.analytics.model.LevelStateInfo
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

data class CampaignImpressionEvent(
    @SerializedName("campaignName")
    val campaignName: String,

    @SerializedName("impressionNumber")
    val impressionNumber: Int,

    @SerializedName("sessionImpressionNumber")
    val sessionImpressionNumber: Int,

    @SerializedName("campaignTypeImpressionNumber")
    val campaignTypeImpressionNumber: Int,

    @SerializedName("campaignTypeSessionImpressionNumber")
    val campaignTypeSessionImpressionNumber: Int,

    @SerializedName("eventName")
    val eventName: String,

    @SerializedName("eventNumber")
    val eventNumber: Int,

    @SerializedName("sessionEventNumber")
    val sessionEventNumber: Int,

    @SerializedName("sessionNumber")
    val sessionNumber: Int,

    @SerializedName("isDefaultConfig")
    val isDefault: Boolean,

    @SerializedName("subscriptionStatus")
    val subscriptionStatus: String,

    @SerializedName("inAppStatus")
    val inAppStatus: String,

    @SerializedName("timestamp")
    val timestamp: Double = currentTimeIntervalMillis,

    @SerializedName("parameters")
    val parameters: Map<String, String>? = null,

    @SerializedName("mode")
    val mode: String?,

    @SerializedName("maxLevel")
    val maxLevel: Int?,

    @SerializedName("level")
    val level: Int?,
) {
    companion object {
        /**
         * Takes the statuses as ready-made strings; callers in the tracker pass stringValue of
         * their enum states.
         */
        fun create(
            impression: Impression,
            subscription: String,
            inApp: String,
            levelState: LevelStateInfo,
        ): CampaignImpressionEvent {
            // No timestamp is passed, so the default of the current time applies. Parameters come
            // straight from the impression. Mode, maxLevel and level come from levelState and may
            // be null.
            return CampaignImpressionEvent(
                campaignName = impression.campaignName,
                impressionNumber = impression.impressionNumber,
                sessionImpressionNumber = impression.sessionImpressionNumber,
                campaignTypeImpressionNumber = impression.campaignTypeImpressionNumber,
                campaignTypeSessionImpressionNumber = impression.campaignTypeSessionImpressionNumber,
                eventName = impression.eventName,
                eventNumber = impression.eventNumber,
                sessionEventNumber = impression.sessionEventNumber,
                sessionNumber = impression.sessionNumber,
                isDefault = impression.isDefaultConfig,
                subscriptionStatus = subscription,
                inAppStatus = inApp,
                parameters = impression.parameters,
                mode = levelState.mode,
                maxLevel = levelState.maxLevel,
                level = levelState.level
            )
        }
    }
}
