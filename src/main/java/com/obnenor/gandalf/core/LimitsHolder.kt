/*
 * Merges the configured permanent limits with the temporary limit groups that are active right now
 * into one effective limits model for each campaign type. initLimits must be called before any
 * result other than empty or null can come back. getActiveTempLimits decides which groups apply by
 * comparing the product timestamps in GeneralStorage with each group's period, and getActiveLimits
 * builds on that list. Two extension functions map a CampaignType to its matching field in the
 * permanent and temporary models.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.ImpressionLimit
import com.obnenor.gandalf.model.ImpressionPeriodLimit
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.TemporaryLimitsGroup
import com.obnenor.gandalf.model.toMillis
import com.obnenor.gandalf.model.internal.FullImpressionLimitsModel
import com.obnenor.gandalf.model.internal.FullLimitsModel
import com.obnenor.gandalf.model.internal.TempPeriodLimitsModel
import com.obnenor.gandalf.session.SessionStateOwner
import java.util.concurrent.TimeUnit

internal class LimitsHolder(private val storage: GeneralStorage) {

    /**
     * Null until initLimits runs and again after resetLimits, so every reader below falls back to
     * null or an empty list in that state.
     */
    private var rawLimits: Limits? = null

    fun initLimits(limits: Limits) {
        rawLimits = limits
        // The session interval is pushed only when present, so a later init without one, or
        // resetLimits, leaves the previous interval in SessionStateOwner.
        limits.sessionsInterval?.also {
            SessionStateOwner.updateSessionInterval(it.toMillis)
        }
    }

    fun getRawLimits() = rawLimits

    fun hasLimits() = rawLimits != null

    fun resetLimits() {
        rawLimits = null
    }

    /**
     * With no limits loaded, every CampaignType still gets an entry, but its fields are all null
     * and its tempLimits list is empty.
     */
    fun getActiveLimits(): FullLimitsModel {
        val activeTempLimits = getActiveTempLimits()

        // A null interval in an active group counts as 0.0, while having no active group at all
        // gives null, so the permanent value below stands alone.
        val maxTempGlobalIntervalSeconds = activeTempLimits.maxOfOrNull { it.globalIntervalSeconds ?: 0.0 }
        val maxTempInterstitialIntervalSeconds = activeTempLimits.maxOfOrNull { it.interstitialIntervalSeconds ?: 0.0 }
        val maxTempRewardedInterstitialSeconds = activeTempLimits.maxOfOrNull { it.rewardedInterstitialIntervalSeconds ?: 0.0 }

        // Only groups whose limit for this type has a non-null count add a TempPeriodLimitsModel,
        // keyed by that group's id.
        val limitsPerCampaignType = CampaignType.values().associateWith { campaignType ->
            activeTempLimits
                .mapNotNull { group ->
                    group.campaignTypePeriodLimits(campaignType)
                        ?.takeIf { it.count != null }
                        ?.let { TempPeriodLimitsModel(group.groupId, it.count!!) }
                }
                .let { tempLimits ->
                    FullImpressionLimitsModel(
                        globalLimit = rawLimits?.campaignTypeLimits(campaignType)?.globalLimit,
                        sessionLimit = rawLimits?.campaignTypeLimits(campaignType)?.sessionLimit,
                        dailyLimit = rawLimits?.campaignTypeLimits(campaignType)?.dailyLimit,
                        periodLimit = rawLimits?.campaignTypeLimits(campaignType)?.periodLimit,
                        periodMinutes = rawLimits?.campaignTypeLimits(campaignType)?.periodInMinutes,
                        tempLimits = tempLimits
                    )
                }
        }

        // The stricter (larger) interval wins: for example, a permanent 30 and active temporary
        // intervals of 60 and null give 60.
        return FullLimitsModel(
            globalIntervalSeconds = listOfNotNull(rawLimits?.globalIntervalSeconds, maxTempGlobalIntervalSeconds).maxOrNull(),
            interstitialIntervalSeconds = listOfNotNull(rawLimits?.interstitialIntervalSeconds, maxTempInterstitialIntervalSeconds).maxOrNull(),
            rewardedInterstitialIntervalSeconds = listOfNotNull(rawLimits?.rewardedInterstitialIntervalSeconds, maxTempRewardedInterstitialSeconds).maxOrNull(),
            impressionsPerSession = rawLimits?.impressionsPerSession,
            campaignTypeLimits = limitsPerCampaignType
        )
    }

    fun getActiveTempLimits(): List<TemporaryLimitsGroup> {
        val productsByDate = storage.productsByDate
        // A group is active while any of its products was recorded within the group's period.
        return rawLimits?.tempLimits?.filter { limitsGroup ->
            val period = limitsGroup.periodOfLimitsInMinutes?.let { TimeUnit.MINUTES.toMillis(it.toLong()) } ?: 0L
            limitsGroup.includedProducts.any { product ->
                productsByDate[product]?.let { it + period > System.currentTimeMillis() } ?: false
            }
        } ?: emptyList()
    }

    /**
     * Filters on membership only and ignores the period, so inactive groups are returned too.
     */
    fun getAllTempLimitsForProduct(productId: String): List<TemporaryLimitsGroup> {
        return rawLimits?.tempLimits?.filter { it.includedProducts.contains(productId) } ?: emptyList()
    }
}

/**
 * Any CampaignType value not listed maps to null, so that type gets no permanent limits.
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
 * Mirrors campaignTypeLimits for temporary groups, and unlisted types likewise get no temporary
 * limit.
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
