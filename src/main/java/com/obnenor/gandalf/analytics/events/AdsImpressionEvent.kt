/*
 * Builds the analytics payload for one ad impression, serialized by Gson under the keys given in
 * each SerializedName. Each factory combines three sources: campaign and counter fields from an
 * Impression, optional ad-network revenue data, and level progress from LevelStateInfo.
 * Subscription and in-app status strings are passed straight through. The two factories differ
 * only in which ad-data type they read and how many ad fields that type fills.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.analytics.model.LevelStateInfo
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

/**
 * Property names do not always match the JSON keys: isDefault is written as isDefaultConfig and
 * impressionId as impression_id. impressionId, subscriptionStatus, inAppStatus, mode, maxLevel and
 * level have no defaults, so every constructor call must supply them, even when the value is null.
 */
data class AdsImpressionEvent(
    @SerializedName("campaignName") val campaignName: String,
    @SerializedName("impressionNumber") val impressionNumber: Int,
    @SerializedName("sessionImpressionNumber") val sessionImpressionNumber: Int,
    @SerializedName("campaignTypeImpressionNumber") val campaignTypeImpressionNumber: Int,
    @SerializedName("campaignTypeSessionImpressionNumber") val campaignTypeSessionImpressionNumber: Int,
    @SerializedName("eventName") val eventName: String,
    @SerializedName("eventNumber") val eventNumber: Int,
    @SerializedName("sessionEventNumber") val sessionEventNumber: Int,
    @SerializedName("sessionNumber") val sessionNumber: Int,
    @SerializedName("isDefaultConfig") val isDefault: Boolean,

    @SerializedName("id") val id: String? = null,
    @SerializedName("adGroupId") val adGroupId: String? = null,
    @SerializedName("adGroupName") val adGroupName: String? = null,
    @SerializedName("adGroupPriority") val adGroupPriority: Int? = null,
    @SerializedName("adGroupType") val adGroupType: String? = null,
    @SerializedName("adUnitFormat") val adUnitFormat: String? = null,
    @SerializedName("adUnitId") val adUnitId: String? = null,
    @SerializedName("adUnitName") val adUnitName: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("networkName") val networkName: String? = null,
    @SerializedName("networkPlacementId") val networkPlacementId: String? = null,
    @SerializedName("precision") val precision: String? = null,
    @SerializedName("publisherRevenue") val publisherRevenue: Double? = null,
    @SerializedName("impression_id") val impressionId: String?,
    @SerializedName("subscriptionStatus") val subscriptionStatus: String,
    @SerializedName("inAppStatus") val inAppStatus: String,
    @SerializedName("timestamp") val timestamp: Double = currentTimeIntervalMillis,
    @SerializedName("parameters")
    val parameters: Map<String, String>? = null,
    //level stateable
    @SerializedName("mode") val mode: String?,
    @SerializedName("maxLevel") val maxLevel: Int?,
    @SerializedName("level") val level: Int?
) {
    // Neither factory passes timestamp, so it is taken from currentTimeIntervalMillis when
    // the event object is built, not when the impression happened.
    companion object {
        /**
         * Overload for ImpressionData. A plain null or an omitted adsImpression fits both
         * overloads, so callers must pass a value whose static type picks this one. When
         * adsImpression is null, every ad field is null, including publisherRevenue and
         * impressionId, while the campaign, status and level fields are still filled.
         */
        fun create(
            impression: Impression,
            adsImpression: ImpressionData? = null,
            subscription: String,
            inApp: String,
            levelState: LevelStateInfo
        ): AdsImpressionEvent {
            // Arguments up to inApp are positional, so they rely on the constructor's parameter
            // order. Many neighbouring parameters are String? or String. If the constructor is
            // reordered, values would land in the wrong fields without any compile error, for
            // example adUnitId swapping with adUnitName.
            return AdsImpressionEvent(
                impression.campaignName,
                impression.impressionNumber,
                impression.sessionImpressionNumber,
                impression.campaignTypeImpressionNumber,
                impression.campaignTypeSessionImpressionNumber,
                impression.eventName,
                impression.eventNumber,
                impression.sessionEventNumber,
                impression.sessionNumber,
                impression.isDefaultConfig,
                adsImpression?.id,
                adsImpression?.adGroupId,
                adsImpression?.adGroupName,
                adsImpression?.adGroupPriority,
                adsImpression?.adGroupType,
                adsImpression?.adUnitFormat,
                adsImpression?.adUnitId,
                adsImpression?.adUnitName,
                adsImpression?.country,
                adsImpression?.currency,
                adsImpression?.networkName,
                adsImpression?.networkPlacementId,
                adsImpression?.precision,
                adsImpression?.publisherRevenue,
                adsImpression?.impressionId,
                subscription, inApp,
                parameters = impression.parameters,
                mode = levelState.mode,
                maxLevel = levelState.maxLevel,
                level = levelState.level
            )

        }

        /**
         * Overload for ApplovinImpressionData. It fills only adUnitId, networkName,
         * publisherRevenue, precision and impressionId. id, the adGroup fields, adUnitFormat,
         * adUnitName, country, currency and networkPlacementId keep their null defaults.
         */
        fun create(
            impression: Impression,
            adsImpression: ApplovinImpressionData? = null,
            subscription: String,
            inApp: String,
            levelState: LevelStateInfo
        ): AdsImpressionEvent {
            // Named arguments make this call independent of parameter order. precision is read
            // from revenuePrecision, so both factories write to the same precision key.
            return AdsImpressionEvent(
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
                adUnitId = adsImpression?.adUnitId,
                networkName = adsImpression?.networkName,
                publisherRevenue = adsImpression?.publisherRevenue,
                precision = adsImpression?.revenuePrecision,
                impressionId = adsImpression?.impressionId,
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
