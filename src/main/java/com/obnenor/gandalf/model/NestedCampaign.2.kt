package com.obnenor.gandalf.model

/**
 * Argument order must match NestedLimits: global, session, daily, activation; all four share the
 * same type, so a swap still compiles.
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

internal fun NestedCampaign.compileOrdinaryLimits() = NestedLimits(
    globalOrdinaryLimit, sessionOrdinaryLimit, dailyOrdinaryLimit, activationOrdinaryLimit
)
