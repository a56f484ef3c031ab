/*
 * Defines the sealed campaign root and builds the concrete campaign from a parsed CampaignModel by
 * switching on its type. Each case delegates to an extension from the extensions package, and only
 * the cross-promo kinds take the user id. The file also turns a CardCreativeModel into a
 * CardCreative, putting empty strings and an empty map in place of missing fields and choosing one
 * media resource.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.CampaignType.*
import com.obnenor.gandalf.model.internal.CardCreative
import com.obnenor.gandalf.model.internal.CreativeResource
import com.obnenor.gandalf.model.internal.CreativeResourceType
import com.obnenor.gandalf.utils.extensions.*

public sealed class Campaign: ICampaign {
    abstract override val type: CampaignType

    // Null by default and @Transient, so Gson skips it when writing or reading; subclasses with
    // nested campaigns override it, and @JvmSynthetic hides the getter from Java callers.
    @Transient
    @get:JvmSynthetic
    internal open val nestedCampaigns: List<NestedCampaign>? = null

    public val name: String
        get() = info.name

    // Returns a campaign of the same kind; BonusCampaign keeps its current nested list when given
    // null, while BannerCampaign ignores the argument entirely.
    internal abstract fun copyCampaign(newNested: List<NestedCampaign>? = null): Campaign

    public companion object {

        @JvmSynthetic
        internal fun createFrom(model: CampaignModel, userId: String): Campaign =
            when (model.type) {
                // A null type is handled like UNSUPPORTED, so every model yields some Campaign
                // here rather than failing on a missing type.
                null, UNSUPPORTED -> UnsupportedCampaign(UNSUPPORTED, model.campaignInfo)
                RATE_REVIEW -> model.rateReviewCampaign
                NOTIFICATION -> model.notificationCampaign
                SUBSCRIPTION -> model.subscriptionCampaign
                INTERSTITIAL -> model.interstitialCampaign
                BANNER -> model.bannerCampaign
                REWARDED_VIDEO -> model.rewardedVideoCampaign
                // The cross-promo kinds are the only cases that receive userId.
                CROSS_PROMO -> model.crossPromoCampaign(userId)
                EXTERNAL -> model.externalCampaign
                INAPP -> model.inAppCampaign
                BONUS -> model.bonusCampaign
                MIXED -> model.mixedCampaign
                LTO_INAPP -> model.ltoInAppCampaign
                LTO_SUBSCRIPTION -> model.ltoSubscriptionCampaign
                LTO_EXTERNAL -> model.ltoExternalCampaign
                LTO_CROSS_PROMO -> model.ltoCrossPromoCampaign(userId)
                LTO_REWARDED_VIDEO -> model.ltoRewardedVideoCampaign
                LTO_BONUS -> model.ltoBonusCampaign
                LTO_MIXED -> model.ltoMixedCampaign
            }
    }
}

/**
 * Missing text fields become empty strings and missing attributes an empty map, so CardCreative
 * never receives null for them.
 */
internal val CardCreativeModel.cardCreative: CardCreative
    get() = CardCreative(
        info.title ?: "",
        info.text ?: "",
        getResource(info),
        info.actionBtn ?: "",
        info.closeBtn ?: "",
        info.attributes ?: mapOf()
    )

// Lottie takes precedence over compressed Lottie, which takes precedence over a plain image.
private fun getResource(info: CardCreativeInfo): CreativeResource {
    // For example, with both lottieUrl and imageUrl set the result is LOTTIE with lottieUrl; with
    // no URL at all it is IMAGE with an empty string.
    return when {
        info.lottieUrl != null -> CreativeResource(
            CreativeResourceType.LOTTIE,
            info.lottieUrl!!
        )
        info.compressedLottieUrl != null -> CreativeResource(
            CreativeResourceType.COMPRESSED_LOTTIE,
            info.compressedLottieUrl!!
        )
        else -> CreativeResource(
            CreativeResourceType.IMAGE,
            info.imageUrl ?: ""
        )
    }
}
