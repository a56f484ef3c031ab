package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.ImpressionLimit
import com.obnenor.gandalf.model.ImpressionPeriodLimit
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.TemporaryLimitsGroup

/**
 * Maps a campaign type to its slot in the raw limits; a type without a branch here yields null, so
 * it gets no raw limits.
 */
internal fun Limits.campaignTypeLimits(campaignType : CampaignType) : ImpressionLimit? {
    return when (campaignType) {
        CampaignType.INTERSTITIAL -> this.interstitialLimits
        CampaignType.INAPP -> this.inAppLimits
        CampaignType.LTO_INAPP -> this.ltoInAppLimits
        CampaignType.SUBSCRIPTION -> this.subscriptionLimits
        CampaignType.LTO_SUBSCRIPTION -> this.ltoSubscriptionLimits
        CampaignType.CROSS_PROMO -> this.crossPromoLimits
        CampaignType.LTO_CROSS_PROMO -> this.ltoCrossPromoLimits
        CampaignType.NOTIFICATION -> this.notificationLimits
        CampaignType.EXTERNAL -> this.externalLimits
        CampaignType.LTO_EXTERNAL -> this.ltoExternalLimits
        CampaignType.RATE_REVIEW -> this.rateReviewLimits
        else -> null
    }
}

/**
 * Same mapping for a temporary group; keep both lists in step, or a type added to only one gets
 * limits from one source and none from the other.
 */
internal fun TemporaryLimitsGroup.campaignTypePeriodLimits(campaignType : CampaignType) : ImpressionPeriodLimit? {
    return when (campaignType) {
        CampaignType.INTERSTITIAL -> this.interstitialLimits
        CampaignType.INAPP -> this.inAppLimits
        CampaignType.LTO_INAPP -> this.ltoInAppLimits
        CampaignType.SUBSCRIPTION -> this.subscriptionLimits
        CampaignType.LTO_SUBSCRIPTION -> this.ltoSubscriptionLimits
        CampaignType.CROSS_PROMO -> this.crossPromoLimits
        CampaignType.LTO_CROSS_PROMO -> this.ltoCrossPromoLimits
        CampaignType.NOTIFICATION -> this.notificationLimits
        CampaignType.EXTERNAL -> this.externalLimits
        CampaignType.LTO_EXTERNAL -> this.ltoExternalLimits
        CampaignType.RATE_REVIEW -> this.rateReviewLimits
        else -> null
    }
}
