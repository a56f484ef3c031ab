/*
 * Bundles a campaign's settings: its audience statuses for subscription, in-app, authorization and
 * paying, its events and placement names, and its impression, click, purchase, referrer,
 * reward-grant and bonus-grant limits.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.PurchaseLimits
import com.obnenor.gandalf.model.internal.ReferrerLimits

/**
 * Only clickLimit is nullable, and no field has a default, so every value must be passed when
 * constructing.
 */
data class CampaignInfo(val name: String,
                                 val subscriptionStatus: CampaignSubscriptionStatus,
                                 val inAppStatus: CampaignInAppStatus,
                                 val authorizationStatus: CampaignAuthorizationStatus,
                                 val payingStatus: CampaignPayingStatus,
                                 val events: List<Event>,
                                 val placements: List<String>,
                                 val impressionLimit: ImpressionLimit,
                                 val clickLimit: Int?,
                                 val purchaseLimits: PurchaseLimits,
                                 val referrerLimits: ReferrerLimits,
                                 val rewardGrantLimits: GrantLimits,
                                 val bonusGrantLimits: GrantLimits)
