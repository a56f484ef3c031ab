/*
 * Gson model of impression limits, where each SerializedName maps a snake_case JSON key to a
 * Kotlin property. Every property is nullable and starts as null, so a key missing from the JSON
 * stays null and tells callers that no limit was given.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Limits
 */
class Limits {
    /**
     * Interval values are Doubles, so fractional numbers from the JSON are kept as they are.
     */
    @SerializedName("global_interval")
    var globalIntervalSeconds: Double? = null
    @SerializedName("interstitial_interval")
    var interstitialIntervalSeconds: Double? = null
    @SerializedName("rv_interstitial_interval")
    var rewardedInterstitialIntervalSeconds: Double? = null
    /**
     * This is an Int, unlike the interval fields, so the JSON value must be a whole number.
     */
    @SerializedName("impression_per_session_limit")
    var impressionsPerSession: Int? = null
    @SerializedName("sessions_interval")
    var sessionsInterval: Double? = null
    /**
     * Each category shares the ImpressionLimit shape, and the lto_ keys below hold separate limits
     * for the LTO variants of four of these categories.
     */
    @SerializedName("interstitials_limits")
    var interstitialLimits: ImpressionLimit? = null
    @SerializedName("externals_limits")
    var externalLimits: ImpressionLimit? = null
    @SerializedName("cross_promos_limits")
    var crossPromoLimits: ImpressionLimit? = null
    @SerializedName("inapps_limits")
    var inAppLimits: ImpressionLimit? = null
    @SerializedName("rate_and_reviews_limits")
    var rateReviewLimits: ImpressionLimit? = null
    @SerializedName("subscriptions_limits")
    var subscriptionLimits: ImpressionLimit? = null
    @SerializedName("notifications_limits")
    var notificationLimits: ImpressionLimit? = null
    @SerializedName("lto_inapps_limits")
    var ltoInAppLimits: ImpressionLimit? = null
    @SerializedName("lto_cross_promos_limits")
    var ltoCrossPromoLimits: ImpressionLimit? = null
    @SerializedName("lto_externals_limits")
    var ltoExternalLimits: ImpressionLimit? = null
    @SerializedName("lto_subscriptions_limits")
    var ltoSubscriptionLimits: ImpressionLimit? = null

    /**
     * Null means the key was absent, while an empty JSON array gives an empty list.
     */
    @SerializedName("temporary_limits")
    var tempLimits: List<TemporaryLimitsGroup>? = null
}
