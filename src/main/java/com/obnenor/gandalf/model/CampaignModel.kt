/*
 * Gson target for one campaign's JSON configuration: each property is bound to a snake_case key by
 * its annotation and keeps its default when that key is absent. Fields cover targeting (events,
 * placements, purchase lists, paying, login, in-app and subscription status, referrer ids, app
 * version), timing, and limits on activations, impressions, clicks, rewarded views and bonuses.
 * Nested campaigns become products through CampaignProduct.createFromModel. Properties with
 * private setters can be filled by Gson's reflection but not by other Kotlin code. Two Double
 * extensions at the end give a zero value and a by-1000 conversion to Long.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.ActivationPeriod
import com.google.gson.annotations.SerializedName
import kotlin.math.roundToLong

internal class CampaignModel {
    /**
     * lateinit with no default, so reading this property throws
     * UninitializedPropertyAccessException if the JSON had no "name" key.
     */
    @SerializedName("name")
    lateinit var name: String
    @SerializedName("events")
    var events: List<Event> = listOf()

    @SerializedName("campaign_type")
    var type: CampaignType? = null

    @SerializedName("placements")
    var placements: List<String> = listOf()

    @SerializedName("spots")
    var spots: List<Spot>? = null

    @SerializedName("delay")
    var delayMinutes: Int? = null

    @SerializedName("duration")
    var durationMinutes: Int? = null

    @SerializedName("triggers")
    var triggers: List<Trigger>? = null

    @SerializedName("exclude_if_any_purchased")
    var excludeIfAnyPurchased: List<PurchasedItem>? = null

    @SerializedName("include_if_any_purchased")
    var includeIfAnyPurchased: List<PurchasedItem>? = null

    @SerializedName("include_if_all_purchased")
    var includeIfAllPurchased: List<PurchasedItem>? = null

    @SerializedName("exclude_if_all_purchased")
    var excludeIfAllPurchased: List<PurchasedItem>? = null

    @SerializedName("activation_limit")
    var activationLimit: Int? = null

    @SerializedName("activation_limit_per_day")
    var dailyActivationLimit: Int? = null

    @SerializedName("impression_limit_per_activation")
    var impressionLimitPerActivation: Int? = null

    /**
     * Non-null with a fresh ImpressionLimit default, so callers need no null check when the key is
     * missing.
     */
    @SerializedName("impression_limit")
    var impressionLimit: ImpressionLimit = ImpressionLimit()

    /**
     * The reward and bonus limits below come in global, per-session and daily scopes, and each
     * stays null when the JSON gives no value.
     */
    @SerializedName("global_rv_limit")
    var globalRewardLimit: Int? = null
        private set

    @SerializedName("session_rv_limit")
    var sessionRewardLimit: Int? = null
        private set

    @SerializedName("daily_rv_limit")
    var dailyRewardLimit: Int? = null
        private set

    @SerializedName("global_bonus_limit")
    var globalBonusLimit: Int? = null
        private set

    @SerializedName("session_bonus_limit")
    var sessionBonusLimit: Int? = null
        private set

    @SerializedName("daily_bonus_limit")
    var dailyBonusLimit: Int? = null
        private set

    @SerializedName("start_at")
    var startsAt: Long? = null

    @SerializedName("end_at")
    var endsAt: Long? = null

    @SerializedName("finished_at")
    var finishAt: Long? = null

    @SerializedName("activation_period")
    var activationPeriod: ActivationPeriod? = null

    /**
     * Each entry can be turned into a CampaignProduct by CampaignProduct.createFromModel, which
     * gives null for an entry with no type.
     */
    @SerializedName("nested_campaigns")
    var nestedCampaigns: List<NestedCampaign>? = null
        private set

    @SerializedName("timezone")
    var timezone: Timezone? = null

    @SerializedName("paying_status")
    var payingStatus: CampaignPayingStatus? = null

    @SerializedName("social_authorization_status")
    var authorizationStatus: CampaignAuthorizationStatus? = null

    @SerializedName("inapp_status")
    var inAppStatus: CampaignInAppStatus? = null

    @SerializedName("subscription_status")
    var subscriptionStatus: CampaignSubscriptionStatus? = null

    @SerializedName("app_version")
    var appVersionLimit: VersionLimit? = null

    @SerializedName("click_limit")
    var clickLimit: Int? = null

    @SerializedName("include_referrer_ids")
    var includeReferrerIds: List<ReferrerItem>? = null

    @SerializedName("exclude_referrer_ids")
    var excludeReferrerIds: List<ReferrerItem>? = null

    @SerializedName("is_stopped_by_purchase")
    var stopOfferOnPurchase: Boolean? = null
        private set

    /**
     * Despite its is_ key, this one is read as an Int, while the next key holds the Boolean flag.
     */
    @SerializedName("is_over_after_watching_rv")
    var stopRewardOfferAfterWatchLimit: Int? = null
        private set

    @SerializedName("is_over_after_watching")
    var shouldStopRewardOfferAfterWatch: Boolean? = null
        private set

    @SerializedName("badge")
    var ltoBadge: BadgeCreativeModel? = null

    @SerializedName("tag")
    var ltoTag: LtoTag? = null

    @SerializedName("info")
    var info: MetaInfo? = null
}

/**
 * Returns 0.0 and is reached as Double.EMPTY on the Double type itself.
 */
internal val Double.Companion.EMPTY: Double
    get() = 0.0

/**
 * Scales by 1000 and rounds to the nearest Long: for example, 1.5 gives 1500, and 2.0004 gives
 * 2000.4, which rounds to 2000.
 */
internal val Double.toMillis
    get() = (this * 1000).roundToLong()
