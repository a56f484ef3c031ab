/*
 * Turns raw CampaignModel records into typed Campaign objects and the value objects they carry.
 * The type builders share the same CampaignInfo, built with null targeting statuses set to
 * ALL_USERS and with purchase, referrer and grant limits derived here. Most builders take the
 * model's creative or fall back to a no-UI placeholder. Several return UnsupportedCampaign when a
 * required field is missing: the creative, splash, banner position, promoted link or promoted app.
 * Every builder asserts `type!!`, and the LTO variants also attach an LtoContext, whose getter
 * asserts `ltoTag!!`, so callers must match a builder to a model that has these fields set.
 */
package com.obnenor.gandalf.utils.extensions

import com.obnenor.gandalf.model.BannerCampaign
import com.obnenor.gandalf.model.BonusCampaign
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignAuthorizationStatus
import com.obnenor.gandalf.model.CampaignInAppStatus
import com.obnenor.gandalf.model.CampaignInfo
import com.obnenor.gandalf.model.CampaignModel
import com.obnenor.gandalf.model.CampaignPayingStatus
import com.obnenor.gandalf.model.CampaignSubscriptionStatus
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.GrantLimits
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.LtoBonusCampaign
import com.obnenor.gandalf.model.LtoContext
import com.obnenor.gandalf.model.LtoInAppCampaign
import com.obnenor.gandalf.model.LtoMixedCampaign
import com.obnenor.gandalf.model.LtoPromoCampaign
import com.obnenor.gandalf.model.LtoRewardedVideoCampaign
import com.obnenor.gandalf.model.LtoSubscriptionCampaign
import com.obnenor.gandalf.model.MixedCampaign
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.PromoLink
import com.obnenor.gandalf.model.RateReviewCampaign
import com.obnenor.gandalf.model.RewardedVideoCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.model.UnsupportedCampaign
import com.obnenor.gandalf.model.config.MediationModel
import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.NoUiCreative
import com.obnenor.gandalf.model.internal.PromotedApplication
import com.obnenor.gandalf.model.internal.PurchaseLimits
import com.obnenor.gandalf.model.internal.ReferrerLimits
import com.obnenor.gandalf.model.internal.Splashscreen

/**
 * Custom getter, so a fresh CampaignInfo, with fresh purchase, referrer and grant limits, is built
 * on every access rather than cached; events, placements and the impression and click limits pass
 * through unchanged.
 */
internal val CampaignModel.campaignInfo: CampaignInfo
    get() = CampaignInfo(
        name,
        subscriptionStatus ?: CampaignSubscriptionStatus.ALL_USERS,
        inAppStatus ?: CampaignInAppStatus.ALL_USERS,
        authorizationStatus ?: CampaignAuthorizationStatus.ALL_USERS,
        payingStatus ?: CampaignPayingStatus.ALL_USERS,
        events,
        placements,
        impressionLimit,
        clickLimit,
        purchaseLimits,
        referrerLimits,
        rewardGrantLimit,
        bonusGrantLimit
    )

internal val CampaignModel.purchaseLimits: PurchaseLimits
    get() {
        // Each optional product list becomes a set, with null giving an empty set and duplicates
        // collapsing, e.g. products [a, a, b] become {a, b}; the four sets are passed to
        // PurchaseLimits in the same order they are built here.
        val excludeIfAllPurchasedSet =
            excludeIfAllPurchased?.map { it.product }?.toSet() ?: emptySet()
        val excludeIfAnyPurchasedSet =
            excludeIfAnyPurchased?.map { it.product }?.toSet() ?: emptySet()
        val includeIfAllPurchasedSet =
            includeIfAllPurchased?.map { it.product }?.toSet() ?: emptySet()
        val includeIfAnyPurchasedSet =
            includeIfAnyPurchased?.map { it.product }?.toSet() ?: emptySet()

        return PurchaseLimits(
            excludeIfAllPurchasedSet,
            excludeIfAnyPurchasedSet,
            includeIfAllPurchasedSet,
            includeIfAnyPurchasedSet
        )
    }

internal val CampaignModel.referrerLimits: ReferrerLimits
    get() {
        // Same null-to-empty and deduplicating conversion as the purchase sets, applied to
        // referrer ids.
        val includeIds =
            includeReferrerIds?.map { it.id }?.toSet() ?: emptySet()
        val excludeIds =
            excludeReferrerIds?.map { it.id }?.toSet() ?: emptySet()

        return ReferrerLimits(includeIds, excludeIds)
    }

/**
 * Groups the global, session and daily reward limits in that positional order; bonusGrantLimit
 * below does the same for bonus limits, so the order must match GrantLimits' constructor.
 */
internal val CampaignModel.rewardGrantLimit: GrantLimits
    get() = GrantLimits(
        globalRewardLimit,
        sessionRewardLimit,
        dailyRewardLimit
    )

internal val CampaignModel.bonusGrantLimit: GrantLimits
    get() = GrantLimits(
        globalBonusLimit,
        sessionBonusLimit,
        dailyBonusLimit
    )

internal val CampaignModel.creative: Creative?
    get() {
        // Yields null when either info or its creative is absent; otherwise construction is left
        // to Creative.createFromModel.
        val creativeModel = info?.creative ?: return null
        return Creative.createFromModel(creativeModel)
    }

internal val CampaignModel.creativeOrNoUi: Creative
    get() {
        // The empty-map NoUiCreative fallback lets builders that use this property succeed even
        // when the model has no creative.
        return creative ?: NoUiCreative(emptyMap())
    }

fun PromotedApplication.promoAppInfo(userId: String): PromoApp? {
    // Matching is exact and case-sensitive, so only "adjust" and "appsflyer" are accepted; any
    // other value, or null, makes the whole result null.
    val mediation = when (mediationModel) {
        "adjust" -> MediationModel.ADJUST
        "appsflyer" -> MediationModel.APPSFLYER
        else -> null
    } ?: return null
    val packageName = bundleId ?: return null
    val rawLink = rawPromoLink ?: return null
    // Only Adjust links get the user id appended, e.g. raw link "host/x?a=1" with userId "u7"
    // becomes "host/x?a=1&label=u7"; AppsFlyer links are used verbatim.
    val promoLink = if (mediation == MediationModel.ADJUST) {
        "$rawLink&label=$userId"
    } else {
        rawLink
    }
    return PromoApp(packageName, mediation, promoLink)
}

internal val CampaignModel.rateReviewCampaign: Campaign
    get() {
        // A rate-review campaign cannot be built without a creative, so a missing one downgrades
        // it to UnsupportedCampaign instead of falling back to NoUiCreative.
        val creative = creative
            ?: return UnsupportedCampaign(CampaignType.UNSUPPORTED, campaignInfo)
        return RateReviewCampaign(type!!, campaignInfo, creative)
    }

internal val CampaignModel.notificationCampaign: Campaign
    get() {
        // Same creative requirement as the rate-review builder.
        val creative = creative
            ?: return UnsupportedCampaign(CampaignType.UNSUPPORTED, campaignInfo)
        return NotificationCampaign(type!!, campaignInfo, creative)
    }

internal val CampaignModel.subscriptionCampaign: Campaign
    get() {
        // A null nested list is treated as empty, and the creative is optional here, so this
        // builder never returns UnsupportedCampaign.
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return SubscriptionCampaign(type!!, campaignInfo, creativeOrNoUi, nestedCampaigns)
    }

internal val CampaignModel.interstitialCampaign: Campaign
    get() {
        // Needs a splash model, converted through Splashscreen.createFromModel; the creative is
        // not used for interstitials.
        val splashscreen =
            info?.splash?.let(Splashscreen.Companion::createFromModel) ?: return UnsupportedCampaign(
                CampaignType.UNSUPPORTED,
                campaignInfo
            )
        return InterstitialCampaign(type!!, campaignInfo, splashscreen)
    }

internal val CampaignModel.bannerCampaign: Campaign
    get() {
        // A banner is only valid with a position from info; without one the model is marked
        // unsupported.
        val position =
            info?.bannerPosition ?: return UnsupportedCampaign(
                CampaignType.UNSUPPORTED,
                campaignInfo
            )
        return BannerCampaign(type!!, campaignInfo, position)
    }

internal val CampaignModel.rewardedVideoCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return RewardedVideoCampaign(
            type!!,
            campaignInfo,
            creativeOrNoUi,
            nestedCampaigns
        )
    }

/**
 * Unsupported unless info has an application whose promoAppInfo succeeds, which needs a recognised
 * mediation, a bundle id and a raw link; userId only changes Adjust links.
 */
internal fun CampaignModel.crossPromoCampaign(userId: String): Campaign {
    val promoInfo =
        info?.application?.promoAppInfo(userId) ?: return UnsupportedCampaign(
            CampaignType.UNSUPPORTED,
            campaignInfo
        )
    return PromoCampaign(type!!, campaignInfo, creativeOrNoUi, promoInfo)
}

internal val CampaignModel.externalCampaign: Campaign
    get() {
        val rawLink =
            info?.promotedLink ?: return UnsupportedCampaign(
                CampaignType.UNSUPPORTED,
                campaignInfo
            )
        // Unlike the cross-promo builder, the promoted link is wrapped as-is, with no user id
        // added.
        val destination = PromoLink(rawLink)
        return PromoCampaign(type!!, campaignInfo, creativeOrNoUi, destination)
    }

internal val CampaignModel.inAppCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return InAppCampaign(type!!, campaignInfo, creativeOrNoUi, nestedCampaigns)
    }

/**
 * Same as inAppCampaign plus ltoContext, so this throws if ltoTag is null even when type is set.
 */
internal val CampaignModel.ltoInAppCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return LtoInAppCampaign(
            type!!,
            campaignInfo,
            creativeOrNoUi,
            nestedCampaigns,
            ltoContext
        )
    }

internal val CampaignModel.ltoSubscriptionCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return LtoSubscriptionCampaign(
            type!!,
            campaignInfo,
            creativeOrNoUi,
            nestedCampaigns,
            ltoContext
        )
    }

/**
 * Mirrors externalCampaign, adding the LTO context.
 */
internal val CampaignModel.ltoExternalCampaign: Campaign
    get() {
        val rawLink =
            info?.promotedLink ?: return UnsupportedCampaign(
                CampaignType.UNSUPPORTED,
                campaignInfo
            )
        val destination = PromoLink(rawLink)
        return LtoPromoCampaign(
            type!!,
            campaignInfo,
            creativeOrNoUi,
            destination,
            ltoContext
        )
    }

/**
 * Mirrors crossPromoCampaign, adding the LTO context.
 */
internal fun CampaignModel.ltoCrossPromoCampaign(userId: String): Campaign {
    val promoInfo =
        info?.application?.promoAppInfo(userId) ?: return UnsupportedCampaign(
            CampaignType.UNSUPPORTED,
            campaignInfo
        )
    return LtoPromoCampaign(
        type!!,
        campaignInfo,
        creativeOrNoUi,
        promoInfo,
        ltoContext
    )
}

internal val CampaignModel.ltoRewardedVideoCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return LtoRewardedVideoCampaign(
            type!!,
            campaignInfo,
            creativeOrNoUi,
            nestedCampaigns,
            ltoContext
        )
    }

/**
 * Same nested-list and creative fallback pattern as the other non-LTO builders; bonusCampaign and
 * mixedCampaign differ only in the class they build.
 */
internal val CampaignModel.bonusCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return BonusCampaign(type!!, campaignInfo, creativeOrNoUi, nestedCampaigns)
    }

internal val CampaignModel.ltoBonusCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return LtoBonusCampaign(
            type!!,
            campaignInfo,
            creativeOrNoUi,
            nestedCampaigns,
            ltoContext
        )
    }

internal val CampaignModel.mixedCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return MixedCampaign(type!!, campaignInfo, creativeOrNoUi, nestedCampaigns)
    }

internal val CampaignModel.ltoMixedCampaign: Campaign
    get() {
        val nestedCampaigns = nestedCampaigns ?: emptyList()
        return LtoMixedCampaign(
            type!!,
            campaignInfo,
            creativeOrNoUi,
            nestedCampaigns,
            ltoContext
        )
    }

internal val CampaignModel.ltoContext: LtoContext
    get() {
        // Minute fields are converted to milliseconds with a Long factor so the product cannot
        // overflow Int, e.g. durationMinutes 90 gives 5,400,000 ms; a null duration or delay gives
        // 0. A true shouldStopRewardOfferAfterWatch forces a stop count of 1; otherwise
        // stopRewardOfferAfterWatchLimit is passed as-is, including null.
        return LtoContext(
            triggers = triggers ?: emptyList(),
            spots = spots ?: emptyList(),
            tag = ltoTag!!,
            badge = ltoBadge?.info,
            duration = (durationMinutes ?: 0) * (60 * 1000L), // minutes to millis
            startsAt = startsAt,
            endsAt = endsAt,
            activationDelay = delayMinutes?.times(60 * 1000L) ?: 0L, // minutes to millis
            activationLimit = activationLimit,
            dailyActivationLimit = dailyActivationLimit,
            appVersionLimit = appVersionLimit,
            impressionPerActivationLimit = impressionLimitPerActivation,
            finishAt = finishAt,
            timezone = timezone,
            periodLimit = activationPeriod,
            stopOnProductPurchase = stopOfferOnPurchase,
            stopRewardAfterWatchingCount = if (shouldStopRewardOfferAfterWatch == true) 1 else stopRewardOfferAfterWatchLimit
        )
    }
