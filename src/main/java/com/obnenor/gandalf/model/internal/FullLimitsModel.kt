/*
 * Immutable record combining nullable interval lengths in seconds, an optional per-session
 * impression count, and a map from campaign type to its impression limits.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CampaignType

data class FullLimitsModel(
    val globalIntervalSeconds: Double?,
    val interstitialIntervalSeconds: Double?,
    val rewardedInterstitialIntervalSeconds: Double?,
    val impressionsPerSession: Int?,
    val campaignTypeLimits: Map<CampaignType, FullImpressionLimitsModel>
)
