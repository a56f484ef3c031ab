package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.CampaignType

/**
 * Reverse of GDFCampaignType.from(CampaignType); both tables must be updated together when a type
 * is added.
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
            // Unknown maps to UNSUPPORTED, so a round trip through from() and back keeps every
            // known type unchanged.
            GDFCampaignType.Unknown -> CampaignType.UNSUPPORTED
        }
    }
