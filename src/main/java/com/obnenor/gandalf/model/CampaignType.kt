/*
 * Lists the campaign kinds that Gson reads from JSON, each keeping the same text in rawValue for
 * code that needs the string form. Extension properties then sort the kinds into groups for ads,
 * rewards and nested ads. The nested type string comes from the kind, and whether it exists
 * decides supportNestedAdsCampaigns.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName
import com.obnenor.gandalf.model.CampaignType.*

enum class CampaignType(val rawValue: String) {

    @SerializedName("subscription")
    SUBSCRIPTION("subscription"),

    @SerializedName("interstitial")
    INTERSTITIAL("interstitial"),

    @SerializedName("rate_and_review_custom")
    RATE_REVIEW("rate_and_review_custom"),

    @SerializedName("banner")
    BANNER("banner"),

    @SerializedName("rewarded_video")
    REWARDED_VIDEO("rewarded_video"),

    @SerializedName("cross_promo")
    CROSS_PROMO("cross_promo"),

    @SerializedName("external")
    EXTERNAL("external"),

    @SerializedName("inapp")
    INAPP("inapp"),

    @SerializedName("limited_time_offer")
    LTO_INAPP("limited_time_offer"),

    @SerializedName("subscription_limited_time_offer")
    LTO_SUBSCRIPTION("subscription_limited_time_offer"),

    @SerializedName("external_limited_time_offer")
    LTO_EXTERNAL("external_limited_time_offer"),

    @SerializedName("cross_promo_limited_time_offer")
    LTO_CROSS_PROMO("cross_promo_limited_time_offer"),

    @SerializedName("rewarded_video_limited_time_offer")
    LTO_REWARDED_VIDEO("rewarded_video_limited_time_offer"),

    @SerializedName("notification")
    NOTIFICATION("notification"),

    @SerializedName("bonus_inapp")
    BONUS("bonus_inapp"),

    @SerializedName("bonus_limited_time_offer")
    LTO_BONUS("bonus_limited_time_offer"),

    @SerializedName("mixed")
    MIXED("mixed"),

    @SerializedName("mixed_limited_time_offer")
    LTO_MIXED("mixed_limited_time_offer"),

    UNSUPPORTED("unsupported");

}

/**
 * Six kinds count as ads: the two limited-time variants of rewarded video and mixed are included,
 * while cross promo, in-app and subscription kinds are not.
 */
val CampaignType.isAdsCampaign
    get() = this == INTERSTITIAL || this == BANNER || this == REWARDED_VIDEO || this == LTO_REWARDED_VIDEO ||
            this == MIXED || this == LTO_MIXED

/**
 * True only for the four kinds that have a nested type string: REWARDED_VIDEO, LTO_REWARDED_VIDEO,
 * MIXED and LTO_MIXED.
 */
val CampaignType.supportNestedAdsCampaigns
    get() = nestedCampaignType != null

/**
 * A limited-time variant gets the same string as its plain kind, so LTO_MIXED gives
 * "nested_mixed".
 */
val CampaignType.nestedCampaignType
    get() = when (this) {
        REWARDED_VIDEO, LTO_REWARDED_VIDEO -> "nested_rewarded_video"
        MIXED, LTO_MIXED -> "nested_mixed"
        else -> null
    }

/**
 * Builds a new set on each access, holding the same four kinds that support nested ads.
 */
val rewardCampaignTypes
    get() = setOf(
            REWARDED_VIDEO, LTO_REWARDED_VIDEO, MIXED, LTO_MIXED
    )
