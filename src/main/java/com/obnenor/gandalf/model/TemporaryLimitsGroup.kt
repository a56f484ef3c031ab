/*
 * Holds one group of limits read from JSON by Gson: an id, a period in minutes, three optional
 * interval values in seconds, purchased items, and optional impression limits per campaign kind.
 * The SerializedName annotations fix the JSON keys, so property names can change without changing
 * the accepted JSON.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use,
 * leaving these defaults for keys missing from the JSON.
 */
data class TemporaryLimitsGroup (
    @SerializedName("id")
    val groupId: Long = 0,
    @SerializedName("period")
    val periodOfLimitsInMinutes: Long? = null,
    @SerializedName("include_if_any_purchased")
    val includeIfAnyPurchased: List<PurchasedItem> = listOf(),

    @SerializedName("global_interval")
    val globalIntervalSeconds: Double? = null,

    @SerializedName("interstitial_interval")
    val interstitialIntervalSeconds: Double? = null,


    @SerializedName("rv_interstitial_interval")
    val rewardedInterstitialIntervalSeconds: Double? = null,



    @SerializedName("interstitials_limits")
    var interstitialLimits: ImpressionPeriodLimit? = null,

    @SerializedName("inapps_limits")
    var inAppLimits: ImpressionPeriodLimit? = null,

    @SerializedName("lto_inapps_limits")
    var ltoInAppLimits: ImpressionPeriodLimit? = null,

    @SerializedName("subscriptions_limits")
    var subscriptionLimits: ImpressionPeriodLimit? = null,

    @SerializedName("lto_subscriptions_limits")
    var ltoSubscriptionLimits: ImpressionPeriodLimit? = null,

    @SerializedName("cross_promos_limits")
    var crossPromoLimits: ImpressionPeriodLimit? = null,

    @SerializedName("lto_cross_promos_limits")
    var ltoCrossPromoLimits: ImpressionPeriodLimit? = null,

    @SerializedName("notifications_limits")
    var notificationLimits: ImpressionPeriodLimit? = null,

    @SerializedName("externals_limits")
    var externalLimits: ImpressionPeriodLimit? = null,

    @SerializedName("lto_externals_limits")
    var ltoExternalLimits: ImpressionPeriodLimit? = null,

    @SerializedName("rate_and_reviews_limits")
    var rateReviewLimits: ImpressionPeriodLimit? = null

) {
    // Recomputed on each read: one entry per purchased item in list order, duplicates kept, and
    // empty when no items are listed.
    val includedProducts: List<String>
        get() = includeIfAnyPurchased.map {
            it.product
        }
}
