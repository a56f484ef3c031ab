/*
 * Maps a feature option's JSON trigger: four campaign status fields plus referrer and purchase
 * item lists. Every field is nullable and defaults to null, so an absent key leaves it null. The
 * referrerLimits and purchaseLimits extensions then read each null list as an empty set.
 */
package com.obnenor.gandalf.features.model

import com.obnenor.gandalf.model.CampaignAuthorizationStatus
import com.obnenor.gandalf.model.CampaignInAppStatus
import com.obnenor.gandalf.model.CampaignPayingStatus
import com.obnenor.gandalf.model.CampaignSubscriptionStatus
import com.obnenor.gandalf.model.PurchasedItem
import com.obnenor.gandalf.model.ReferrerItem
import com.google.gson.annotations.SerializedName

/**
 * The include and exclude lists hold whole items rather than ids. The extensions reduce them to
 * sets of ids or products.
 */
internal data class FeatureTrigger(
    @SerializedName("subscription_status") var subscriptionStatus: CampaignSubscriptionStatus? = null,
    @SerializedName("inapp_status") var inappStatus: CampaignInAppStatus? = null,
    @SerializedName("social_authorization_status") var authorizationStatus: CampaignAuthorizationStatus? = null,
    @SerializedName("paying_status") var payingStatus: CampaignPayingStatus? = null,
    @SerializedName("include_referrer_ids") var includeReferrerIds: List<ReferrerItem>? = null,
    @SerializedName("exclude_referrer_ids") var excludeReferrerIds: List<ReferrerItem>? = null,
    @SerializedName("exclude_if_all_purchased") var excludeIfAllPurchased: List<PurchasedItem>? = null,
    @SerializedName("exclude_if_any_purchased") var excludeIfAnyPurchased: List<PurchasedItem>? = null,
    @SerializedName("include_if_all_purchased") var includeIfAllPurchased: List<PurchasedItem>? = null,
    @SerializedName("include_if_any_purchased") var includeIfAnyPurchased: List<PurchasedItem>? = null
)
