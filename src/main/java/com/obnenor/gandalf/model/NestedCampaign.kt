/*
 * Maps a Gson-parsed campaign record holding product identity, display data and four families of
 * limits: reward, purchase, bonus and ordinary. Each family has a global, session, daily and
 * activation scope. getLimits picks one family by product type and packs it into NestedLimits
 * through the extension builders below, so only the family matching type is ever returned.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * When built from Kotlin code, omitted limits default to null and productContext defaults to an
 * empty map.
 */
data class NestedCampaign (
    @SerializedName("name")
    val name: String,
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("type")
    val type: ProductType?,
    @SerializedName("product_context")
    val productContext: Map<String, Any> = mapOf(),

    @SerializedName("count")
    val count: Int? = null,
    @SerializedName("link")
    val linkUrl: String? = null,
    @SerializedName("creative")
    val creativeModel: CardCreativeModel? = null,

    @SerializedName("global_rv_limit")
    val globalRewardLimit: Int? = null,
    @SerializedName("session_rv_limit")
    val sessionRewardLimit: Int? = null,
    @SerializedName("daily_rv_limit")
    val dailyRewardLimit: Int? = null,
    @SerializedName("activation_rv_limit")
    val activationRewardLimit: Int? = null,
    @SerializedName("is_over_after_watching_rv")
    val rewardOverAfterWatchLimit: Int? = null,

    @SerializedName("global_purchase")
    val globalPurchaseLimit: Int? = null,
    @SerializedName("session_purchase")
    val sessionPurchaseLimit: Int? = null,
    @SerializedName("daily_purchase")
    val dailyPurchaseLimit: Int? = null,
    @SerializedName("activation_purchase")
    val activationPurchaseLimit: Int? = null,

    @SerializedName("global_bonus")
    val globalBonusLimit: Int? = null,
    @SerializedName("session_bonus")
    val sessionBonusLimit: Int? = null,
    @SerializedName("daily_bonus")
    val dailyBonusLimit: Int? = null,
    @SerializedName("activation_bonus")
    val activationBonusLimit: Int? = null,

    @SerializedName("global_limit")
    val globalOrdinaryLimit: Int? = null,
    @SerializedName("session_limit")
    val sessionOrdinaryLimit: Int? = null,
    @SerializedName("daily_limit")
    val dailyOrdinaryLimit: Int? = null,
    @SerializedName("activation_limit")
    val activationOrdinaryLimit: Int? = null
) {
    // Yields null when type is null or not listed below, so a campaign with no "type" key produces
    // no limits.
    internal fun getLimits(): NestedLimits? {
        return when (type) {
            // Reward limits use only the four *_rv_limit fields; is_over_after_watching_rv is not
            // part of them.
            ProductType.REWARDED -> this.compileRewardLimits()
            // Both purchase types share the same purchase fields.
            ProductType.CONSUMABLE, ProductType.NON_CONSUMABLE -> this.compilePurchaseLimits()
            ProductType.BONUS -> this.compileBonusLimits()
            ProductType.INFO, ProductType.DEEP_LINK, ProductType.EXTERNAL_LINK -> this.compileOrdinaryLimits()
            else -> null
        }
    }
    
}

/**
 * Passes global, session, daily and activation in that order. The other three builders keep this
 * order, so any reordering must be mirrored in all four.
 */
internal fun NestedCampaign.compileRewardLimits() = NestedLimits(
    globalRewardLimit, sessionRewardLimit, dailyRewardLimit, activationRewardLimit
)

internal fun NestedCampaign.compilePurchaseLimits() = NestedLimits(
    globalPurchaseLimit, sessionPurchaseLimit, dailyPurchaseLimit, activationPurchaseLimit
)

internal fun NestedCampaign.compileBonusLimits() = NestedLimits(
    globalBonusLimit, sessionBonusLimit, dailyBonusLimit, activationBonusLimit
)

/**
 * Serves INFO, DEEP_LINK and EXTERNAL_LINK campaigns.
 */
internal fun NestedCampaign.compileOrdinaryLimits() = NestedLimits(
    globalOrdinaryLimit, sessionOrdinaryLimit, dailyOrdinaryLimit, activationOrdinaryLimit
)
