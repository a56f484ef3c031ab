/*
 * Decides whether a campaign, nested campaign or event may be used. It checks grant, click,
 * purchase and nested limits against the tracker's counters, and checks event positions against
 * Positioning rules. It also picks impression intervals by campaign type, finds LTO triggers and
 * matches event parameters. Each rule is a stateless extension that reads only its receiver and
 * its arguments.
 */
package com.obnenor.gandalf.core

import android.content.Context

import com.obnenor.gandalf.counter.BonusCounterType
import com.obnenor.gandalf.counter.BonusGrantCounter
import com.obnenor.gandalf.counter.EventCounter
import com.obnenor.gandalf.counter.EventCounterType
import com.obnenor.gandalf.counter.NestedCampaignCounter
import com.obnenor.gandalf.counter.NestedCounterType
import com.obnenor.gandalf.counter.RewardCounterType
import com.obnenor.gandalf.counter.RewardGrantCounter
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.Event
import com.obnenor.gandalf.model.ICampaign
import com.obnenor.gandalf.model.ILtoCampaign
import com.obnenor.gandalf.model.NestedCampaign
import com.obnenor.gandalf.model.Positioning
import com.obnenor.gandalf.model.ProductType
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.Trigger
import com.obnenor.gandalf.model.internal.FullLimitsModel
import com.obnenor.gandalf.model.internal.match
import com.obnenor.gandalf.utils.extensions.isAppInstalled

/**
 * A null limit sets no cap, and a limit is the highest count still allowed: with a daily limit of
 * 3, a daily count of 3 gives 3 <= 3, so the campaign no longer fits. The campaign fails if any
 * one of the global, session or daily caps is reached.
 */
internal fun ICampaign.fitsRewardsGrantLimits(counter: RewardGrantCounter) =
    !(info.rewardGrantLimits.global?.let { it <= counter.getValue(info.name, RewardCounterType.GLOBAL) } == true ||
            info.rewardGrantLimits.session?.let { it <= counter.getValue(info.name, RewardCounterType.SESSION) } == true ||
            info.rewardGrantLimits.daily?.let { it <= counter.getValue(info.name, RewardCounterType.DAILY) } == true)

/**
 * Applies the same rule as the reward check, reading the bonus limits and the bonus grant counter.
 */
internal fun ICampaign.fitsBonusGrantLimits(counter: BonusGrantCounter) =
    !(info.bonusGrantLimits.global?.let { it <= counter.getValue(info.name, BonusCounterType.GLOBAL) } == true ||
            info.bonusGrantLimits.session?.let { it <= counter.getValue(info.name, BonusCounterType.SESSION) } == true ||
            info.bonusGrantLimits.daily?.let { it <= counter.getValue(info.name, BonusCounterType.DAILY) } == true)

/**
 * Only BANNER placements are subject to purchase limits.
 */
internal val Campaign.placementWithPurchaseLimits
    get() = when (type) {
        CampaignType.BANNER -> true
        else -> false
    }

/**
 * With no click limit this is false; with a limit of 5, the fifth click reaches it.
 */
internal fun Campaign.isExceedClickLimits(clickCount: Int) =
    info.clickLimit?.let { clickCount >= it } == true

/**
 * A promo for an app counts as relevant only while that package is not installed; every other
 * campaign is always relevant.
 */
fun Campaign.isRelevant(context: Context) = if (this is PromoCampaign && destination is PromoApp) {
    !context.isAppInstalled(destination.packageName)
} else true

/**
 * A campaign without nested campaigns yields an empty list, so callers never get null.
 */
internal fun Campaign.getActiveNestedCampaigns(
    counter: NestedCampaignCounter,
    purchases: Set<String>
) =
    nestedCampaigns?.filter { nestedCampaign ->
        nestedCampaign.fitsPurchaseLimits(purchases) &&
                nestedCampaign.fitsNestedLimits(counter)
    } ?: emptyList()

/**
 * Only a NON_CONSUMABLE product that is already in the purchase set is excluded; consumables and
 * other types always fit.
 */
internal fun NestedCampaign.fitsPurchaseLimits(purchases: Set<String>) =
    !(type == ProductType.NON_CONSUMABLE && purchases.contains(productId))

/**
 * Works like the grant checks, with an extra ACTIVATION cap. A nested campaign with no limits at
 * all always fits.
 */
internal fun NestedCampaign.fitsNestedLimits(counter: NestedCampaignCounter) =
    getLimits()?.let { nestedLimits ->
        !(nestedLimits.global?.let { it <= counter.getValue(name, NestedCounterType.GLOBAL) } == true ||
                nestedLimits.session?.let { it <= counter.getValue(name, NestedCounterType.SESSION) } == true ||
                nestedLimits.daily?.let { it <= counter.getValue(name, NestedCounterType.DAILY) } == true ||
                nestedLimits.activation?.let { it <= counter.getValue(name, NestedCounterType.ACTIVATION) } == true)
    } ?: true

/**
 * A counter type with no positioning set rejects the event instead of accepting it.
 */
internal fun EventCounter.fitsEventPosition(event: Event, counter: EventCounterType): Boolean {
    val position = getValue(event.id, counter)
    return event.positioning(counter)?.contains(position) ?: false
}

/**
 * Both checks must pass: the session number must fit the session rule, and the event's count in
 * this session must fit the event rule. A missing eventInSession rejects the event.
 */
internal fun EventCounter.fitsSessionEventPosition(event: Event, session: Int): Boolean {
    val fitsSession = (event.eventInSession?.session?.contains(session) ?: false)
    val eventSessionPosition = getValue(event.id, EventCounterType.SESSION)
    val fitsEvent = event.eventInSession?.event?.contains(eventSessionPosition) ?: false
    return fitsSession && fitsEvent
}

internal fun Event.positioning(counter: EventCounterType) = when (counter) {
    EventCounterType.GLOBAL -> global
    EventCounterType.VERSION -> version
    EventCounterType.SESSION -> session
    EventCounterType.DAILY -> daily
}

/**
 * Works out whether the 1-based occurrence number hits the rule, testing in this order: fixed
 * positions, then the end cut-off, then the period.
 */
internal fun Positioning.contains(position: Int): Boolean {
    // Fixed positions are tested before endPosition, so they match even past the end.
    fixedPositions?.let { if (it.contains(position)) return true }
    endPosition?.let { if (position > it) return false }
    // With no period, only fixed positions can match. Without a startPosition the period is also
    // the start, so a period of 3 matches 3, 6, 9 and so on. A start of 2 with a period of 5
    // matches 2, 7, 12 and so on.
    return period?.let { p ->
        when (val start = startPosition ?: p) {
            position -> true
            else -> if (position > start && p != 0 && (position - start) % p == 0) {
                true
            } else false
        }
    } ?: false
}

/**
 * Only interstitials have a per-session interval; every other type gets null.
 */
internal fun FullLimitsModel.sessionImpressionsInterval(type: CampaignType) =
    when (type) {
        CampaignType.INTERSTITIAL -> interstitialIntervalSeconds
        else -> null
    }

/**
 * Only interstitials get a relative interval, read from the rewarded-interstitial seconds.
 */
internal fun FullLimitsModel.relativeImpressionInterval(type: CampaignType) =
    when (type) {
        CampaignType.INTERSTITIAL -> rewardedInterstitialIntervalSeconds
        else -> null
    }

/**
 * Returns the first trigger whose id equals the event id, or null if none does.
 */
internal fun ILtoCampaign.getSuitableTrigger(eventId: String): Trigger? =
    ltoContext.triggers.find { trigger -> trigger.id == eventId }

internal fun Event.isMatchParams(input: Map<String, Any>?): Boolean {
    val expectedParams = this.params
    return when {
        // An event with no expected params matches any input, including none.
        expectedParams.isNullOrEmpty() -> true
        // Expected params with no input never match; otherwise every expected param must match the
        // input.
        input.isNullOrEmpty() -> false
        else -> expectedParams.all { it.match(input) }
    }
}
