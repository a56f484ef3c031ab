/*
 * Translates campaign types between plain integer codes, the internal CampaignType enum and this
 * enum. Unknown (-1) is the fallback for any code or type with no match. The codes are not
 * contiguous: 1 is unused, so from(1) yields Unknown.
 */
package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.CampaignType

/**
 * Each entry's value is distinct, so a lookup by code finds at most one entry.
 */
enum class GDFCampaignType(val value: Int) {
    Subscription(0),
    Interstitial(2),
    RateReview(3),
    External(4),
    CrossPromo(5),
    Notification(6),
    RewardedVideo(7),
    Banner(8),
    InApp(9),
    LtoInApp(10),
    LtoSubscription(11),
    LtoExternal(12),
    LtoCrossPromo(13),
    LtoRewardedVideo(14),
    Bonus(15),
    LtoBonus(16),
    Mixed(17),
    LtoMixed(18),
    Unknown(-1);

    companion object {
        /**
         * Scans every entry linearly; for example, from(10) returns LtoInApp, while from(1) or
         * from(99) returns Unknown.
         */
        fun from(value: Int): GDFCampaignType = values().firstOrNull { it.value == value } ?: Unknown
        /**
         * Any CampaignType not listed, including UNSUPPORTED, reaches the else branch and becomes
         * Unknown.
         */
        fun from(type: CampaignType): GDFCampaignType = when (type) {
            CampaignType.SUBSCRIPTION -> Subscription
            CampaignType.LTO_SUBSCRIPTION -> LtoSubscription
            CampaignType.INTERSTITIAL -> Interstitial
            CampaignType.RATE_REVIEW -> RateReview
            CampaignType.EXTERNAL -> External
            CampaignType.LTO_EXTERNAL -> LtoExternal
            CampaignType.CROSS_PROMO -> CrossPromo
            CampaignType.LTO_CROSS_PROMO -> LtoCrossPromo
            CampaignType.REWARDED_VIDEO -> RewardedVideo
            CampaignType.LTO_REWARDED_VIDEO -> LtoRewardedVideo
            CampaignType.BANNER -> Banner
            CampaignType.INAPP -> InApp
            CampaignType.LTO_INAPP -> LtoInApp
            CampaignType.NOTIFICATION -> Notification
            CampaignType.BONUS -> Bonus
            CampaignType.LTO_BONUS -> LtoBonus
            CampaignType.MIXED -> Mixed
            CampaignType.LTO_MIXED -> LtoMixed
            else -> Unknown
        }
    }
}

/**
 * Reverse of from(CampaignType). The when has no else and must cover every entry, so adding an
 * entry to this enum forces a new branch here. Unknown maps to UNSUPPORTED, which
 * from(CampaignType) sends back to Unknown, so every entry survives a round trip.
 */
val GDFCampaignType.mapType: CampaignType
    get() {
        return when (this) {
            GDFCampaignType.Subscription -> CampaignType.SUBSCRIPTION
            GDFCampaignType.Interstitial -> CampaignType.INTERSTITIAL
            GDFCampaignType.RateReview -> CampaignType.RATE_REVIEW
            GDFCampaignType.External -> CampaignType.EXTERNAL
            GDFCampaignType.CrossPromo -> CampaignType.CROSS_PROMO
            GDFCampaignType.RewardedVideo -> CampaignType.REWARDED_VIDEO
            GDFCampaignType.Banner -> CampaignType.BANNER
            GDFCampaignType.InApp -> CampaignType.INAPP
            GDFCampaignType.Notification -> CampaignType.NOTIFICATION
            GDFCampaignType.LtoInApp -> CampaignType.LTO_INAPP
            GDFCampaignType.LtoSubscription -> CampaignType.LTO_SUBSCRIPTION
            GDFCampaignType.LtoExternal -> CampaignType.LTO_EXTERNAL
            GDFCampaignType.LtoCrossPromo -> CampaignType.LTO_CROSS_PROMO
            GDFCampaignType.LtoRewardedVideo -> CampaignType.LTO_REWARDED_VIDEO
            GDFCampaignType.Bonus -> CampaignType.BONUS
            GDFCampaignType.LtoBonus -> CampaignType.LTO_BONUS
            GDFCampaignType.Mixed -> CampaignType.MIXED
            GDFCampaignType.LtoMixed -> CampaignType.LTO_MIXED
            GDFCampaignType.Unknown -> CampaignType.UNSUPPORTED
        }
    }
