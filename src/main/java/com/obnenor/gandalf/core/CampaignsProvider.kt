/*
 * Chooses the campaign, if any, to show when the app reports an event. provideCampaign searches
 * three sources in turn and stops at the first hit: the main list, then the default list, then
 * active LTO offers registered on the event as a spot. The hit is copied with only its active
 * nested campaigns, wrapped in a CampaignImpression and reported to the tracker.
 * isCampaignAvailable runs the same list search without impression side effects and undoes the
 * event it counted. The public status and referrer properties, together with the tracker's
 * counters, are read on every search, so they must be up to date before either entry point is
 * called.
 */
package com.obnenor.gandalf.core

import android.content.Context

import com.obnenor.gandalf.core.lto.LtoCampaignManager
import com.obnenor.gandalf.counter.ActivationCounterType
import com.obnenor.gandalf.counter.BonusCounterType
import com.obnenor.gandalf.counter.ClickCounterType
import com.obnenor.gandalf.counter.EventCounter
import com.obnenor.gandalf.counter.EventCounterType
import com.obnenor.gandalf.counter.ImpressionCounter
import com.obnenor.gandalf.counter.ImpressionCounterType
import com.obnenor.gandalf.counter.RewardCounterType
import com.obnenor.gandalf.counter.keyCampaignWithTrigger
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.Event
import com.obnenor.gandalf.model.ILtoCampaign
import com.obnenor.gandalf.model.ImpressionSource
import com.obnenor.gandalf.model.Trigger
import com.obnenor.gandalf.model.UnsupportedCampaign
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.toMillis
import com.obnenor.gandalf.model.internal.FullImpressionLimitsModel
import com.obnenor.gandalf.model.internal.FullLimitsModel
import com.obnenor.gandalf.model.internal.TempPeriodLimitsModel
import com.obnenor.gandalf.model.internal.isCorresponds
import com.obnenor.gandalf.model.keyCampaignWithSource
import com.obnenor.gandalf.model.keyCampaignWithSourceType
import com.obnenor.gandalf.model.keyCampaignTypeWithSourceType
import com.obnenor.gandalf.model.rewardCampaignTypes
import com.obnenor.gandalf.utils.Logger
import java.text.ParseException

/**
 * The tracker supplies every counter, timestamp and purchase set used below. limitsHolder supplies
 * the global and campaign-type limits, read once per list search.
 */
internal class CampaignsProvider(
    private val context: Context,
    private val tracker: CampaignsTracker,
    private val ltoCampaignManager: LtoCampaignManager,
    private val storage: GeneralStorage,
    private val limitsHolder: LimitsHolder
) {

    /**
     * Passed unchanged, null included, to each candidate's referrerLimits.isCorresponds check.
     */
    var referrerId: String? = null
    /**
     * Null and empty are different states. Only null lets default campaigns match by event (see
     * shouldUseDefaultEventCampaigns). An empty list matches nothing, yet still limits default
     * campaigns to placements and LTO spots.
     */
    var campaigns: List<Campaign>? = null
    /**
     * Searched only when the main list produced no response.
     */
    var defaultCampaigns: List<Campaign> = emptyList()
    /**
     * Matched against each campaign's subscriptionStatus filter, and together with inAppStatus
     * against its payingStatus filter.
     */
    var subscriptionStatus: SubscriptionState = SubscriptionState.INACTIVE
    var inAppStatus: InAppStatus = InAppStatus.NEVER_PURCHASED
    var authorizationStatus: AuthorizationStatus = AuthorizationStatus.UNKNOWN

    /**
     * Search and return campaign for user based on campaigns list and event.
     * Can return NULL if campaign wasn't found.
     */
    @Throws(ParseException::class)
    fun provideCampaign(event: String, params: Map<String, Any>?): CampaignImpression? {
        Logger.log("Searching campaign for event: \"$event\"")
        // The event is recorded before any search, so counter-based event checks in this call
        // already include it. isCampaignAvailable makes the same call and then reverts it.
        tracker.trackEvent(event)

        // Searching in main context
        var campaignResponse = campaigns?.findCampaign(
            event,
            params,
            false,
            trackImpression = true
        )

        // Impression is marked as default when nothing was found in the main context
        val isDefaultCampaign = campaignResponse == null

        // Searching in default context
        if (campaignResponse == null) {
            // The isDefaultCampaign flag computed above is true for any response found from here
            // on, including an LTO offer returned by findActiveLTO.
            Logger.log("Searching in DEFAULT context")
            // Passing true here means a default campaign can match by event only while campaigns
            // is null. Otherwise it must match by placement or LTO spot.
            campaignResponse = defaultCampaigns.findCampaign(
                event,
                params,
                true,
                trackImpression = true
            )
        }

        // Searching active LTOs
        if (campaignResponse == null) {
            // Last resort: an already running LTO offer bound to this event as a spot, with none
            // of the list limits applied.
            campaignResponse = findActiveLTO(event)
        }

        if (campaignResponse != null) {
            // The impression carries a copy whose nested campaigns are limited to those still
            // active for the current nested counter and purchases. The unfiltered original goes to
            // trackOriginalCampaign below.
            val campaignCopy = campaignResponse.campaign.let { original ->
                val activeNestedCampaigns = original.getActiveNestedCampaigns(
                    tracker.nestedCampaignCounter,
                    tracker.allPurchasedProducts
                )
                original.copyCampaign(newNested = activeNestedCampaigns)
            }
            // The source type records how the campaign matched: PLACEMENT for placements, LTO
            // spots and active offers, TRIGGER for a freshly launched LTO, EVENT for an event
            // rule.
            val responseSource = ImpressionSource(event, campaignResponse.sourceType)
            val impression =
                CampaignImpression(campaignCopy, responseSource, isDefaultCampaign, params)
            // Both tracking calls run only when a campaign is returned. A null result leaves only
            // the trackEvent call above.
            tracker.trackCampaignRequest(impression)
            tracker.trackOriginalCampaign(campaignResponse.campaign)
            return impression
        }

        // No campaign in the main list, the default list or the active LTO offers matched this
        // event.
        return null
    }

    /**
     * Check if campaign available for event.
     * Can return true if campaign wasn't returned in [provideCampaign].
     */
    @Throws(ParseException::class)
    fun isCampaignAvailable(campaignName: String, event: String, params: Map<String, Any>?): Boolean {
        Logger.log("Check if campaign \"$campaignName\" available for event: \"$event\"")
        // The event is counted so the check sees the same counters provideCampaign would. The
        // finally block reverts it even if findCampaign throws ParseException.
        tracker.trackEvent(event)

        // Searching in main context
        val campaignResponse = try {
            // With trackImpression false, an inactive LTO is rejected instead of launched, so this
            // check never starts an LTO or caches its creative. Active LTO offers from
            // findActiveLTO are not consulted here.
            campaigns?.findCampaign(
                event,
                params,
                false,
                trackImpression = false
            ) ?: defaultCampaigns.findCampaign(
                event,
                params,
                true,
                trackImpression = false
            )
        } finally {
            tracker.revertEvent(event)
        }
        // True only when the first matching campaign has this exact name. A campaign earlier in
        // the list that also matches hides this one, and a null response gives false.
        return (campaignResponse?.campaign?.name) == campaignName
    }


    // region PRIVATE

    /**
     * Search active LTO offer for specific event spot.
     */
    private fun findActiveLTO(event: String): CampaignResponse? {
        // Only events the LTO manager lists as spots are searched. Any other event returns null
        // without asking for an offer.
        val canSearch = ltoCampaignManager.spots.contains(event)

        if (!canSearch) return null

        val campaign = ltoCampaignManager.findActiveOfferBySpot(event) ?: return null

        // Offers found by spot are reported as PLACEMENT impressions.
        return CampaignResponse(
            campaign = campaign,
            sourceType = ImpressionSource.SourceType.PLACEMENT
        )
    }

    /**
     * Tries campaigns in list order and returns the first non-null response, so list order is
     * priority. Campaigns after the winner are never evaluated, and their LTO launches and
     * creative caching never happen. Each check that fails logs a reason and yields null for that
     * campaign. Placement and LTO-spot matches return early and skip the status, relevance and
     * limit checks that follow.
     */
    @Throws(ParseException::class)
    private fun List<Campaign>.findCampaign(
        event: String, params: Map<String, Any>?, isDefaultCampaign: Boolean = false,
        trackImpression: Boolean
    ): CampaignResponse? {
        // Fetched once, so every campaign in this pass is judged against the same global limit
        // set.
        val activeLimits = limitsHolder.getActiveLimits()

        return this.firstNotNullOfOrNull { campaign ->
            if (campaign is UnsupportedCampaign) return@firstNotNullOfOrNull null

            // Unsupported campaigns were skipped above, before any logging or checks.
            Logger.log("Check campaign: \"${campaign.name}\"")

            // Check referer
            if (!campaign.info.referrerLimits.isCorresponds(referrerId)) {
                // The campaign's referrer rule rejected the current referrerId, which may be null.
                Logger.log("Suitable: FALSE - restricted by referrer (=$referrerId)")
                return@firstNotNullOfOrNull null
            }

            // The nested check applies only to campaigns that have a nested list. A null list
            // passes, while a non-null list with no active entries rejects the campaign.
            if (campaign.nestedCampaigns != null && campaign.getActiveNestedCampaigns(
                    tracker.nestedCampaignCounter,
                    tracker.allPurchasedProducts
                ).isEmpty()
            ) {
                Logger.log("Suitable: FALSE - no active nested products.")
                return@firstNotNullOfOrNull null
            }

            // Computed before the placement check because placement matches with
            // placementWithPurchaseLimits depend on it as well.
            val isAnyProductPurchased =
                campaign.info.purchaseLimits.isCorresponds(tracker.allPurchasedProducts)

            // A placement hit returns at once and bypasses the referrer-independent filters below:
            // statuses, relevance, click, reward, bonus and impression limits. Only the purchase
            // rule can still block it, and only when placementWithPurchaseLimits is set.
            if (campaign.info.placements.contains(event)) {
                val isWithPurchaseLimit = campaign.placementWithPurchaseLimits
                if (isWithPurchaseLimit) {
                    Logger.log(if (isAnyProductPurchased) "Suitable: TRUE - on placement." else "Suitable: FALSE - restricted by purchased products.")
                    return@firstNotNullOfOrNull if (isAnyProductPurchased) {
                        campaign.response(ImpressionSource.SourceType.PLACEMENT)
                    } else {
                        null
                    }
                } else {
                    Logger.log("Suitable: TRUE - on placement.")
                    return@firstNotNullOfOrNull campaign.response(ImpressionSource.SourceType.PLACEMENT)
                }
            }

            // For LTO searching on spots
            val isLto = campaign is ILtoCampaign

            // An LTO registered on this event as a spot is also returned at once, ahead of the
            // purchase check and all later checks.
            if (isLto && ltoCampaignManager.isSuitableBySpot(campaign.name, event)) {
                Logger.log("Suitable: TRUE - on LTO spot.")
                return@firstNotNullOfOrNull campaign.response(ImpressionSource.SourceType.PLACEMENT)
            }

            // If campaign is restricted by purchased products, skip it
            if (!isAnyProductPurchased) {
                // The purchase rule only takes effect here for campaigns that did not match by
                // placement or spot.
                Logger.log("Suitable: FALSE - restricted by purchased products.")
                return@firstNotNullOfOrNull null
            }

            // For regular campaigns searching on impressions
            // Default campaigns are checked by event only when there are no main campaigns
            if (isDefaultCampaign && !shouldUseDefaultEventCampaigns()) {
                // While a main list exists, default campaigns may match only by placement or spot,
                // both of which were tried above.
                Logger.log("Suitable: FALSE - checked only by placement.")
                return@firstNotNullOfOrNull null
            }

            // If campaign is restricted by uses limits, skip it
            val exceedClickLimits = campaign.isExceedClickLimits(
                tracker.getCampaignClicks(
                    campaign.name,
                    ClickCounterType.GLOBAL
                )
            )

            // The total is read from the GLOBAL click counter keyed by campaign name alone, across
            // every source.
            if (exceedClickLimits) {
                Logger.log("Suitable: FALSE - campaign click limits reached.")
                return@firstNotNullOfOrNull null
            }

            // If campaign is restricted by status, skip it
            if (!campaign.info.subscriptionStatus.isCorresponded(subscriptionStatus)) {
                // The campaign's subscription filter does not accept the current
                // subscriptionStatus.
                Logger.log("Suitable: FALSE - on subscription status.")
                return@firstNotNullOfOrNull null
            }

            if (!campaign.info.inAppStatus.isCorresponded(inAppStatus)) {
                Logger.log("Suitable: FALSE - on inApp status.")
                return@firstNotNullOfOrNull null
            }

            // The paying filter is judged on both the subscription and in-app states.
            if (!campaign.info.payingStatus.isCorresponded(subscriptionStatus, inAppStatus)) {
                Logger.log("Suitable: FALSE - on paying status.")
                return@firstNotNullOfOrNull null
            }

            if (!campaign.info.authorizationStatus.isCorresponded(authorizationStatus)) {
                Logger.log("Suitable: FALSE - on authorization status.")
                return@firstNotNullOfOrNull null
            }

            // Relevance is decided by the campaign itself from the Android context.
            if (!campaign.isRelevant(context)) {
                Logger.log("Suitable: FALSE - is not relevant.")
                return@firstNotNullOfOrNull null
            }

            // Check rewards event limit
            if (!campaign.fitsRewardsGrantLimits(tracker.rewardsGrantedCounter)) {
                // The campaign's reward-grant rule rejects the tracker's reward counter.
                Logger.log("Suitable: FALSE - reward watched limits reached.")
                return@firstNotNullOfOrNull null
            }

            // Check free bonuses event limit
            if (!campaign.fitsBonusGrantLimits(tracker.bonusGrantedCounter)) {
                Logger.log("Suitable: FALSE - free bonus limits reached.")
                return@firstNotNullOfOrNull null
            }

            // Both checks are computed before branching. An inactive LTO uses them to decide
            // whether to show now; every other campaign is rejected when they fail.
            val isValidGlobalLimits = activeLimits.fitsGlobalLimits() && activeLimits.fitsCampaignTypeLimits(campaign.type)
            val isValidImpressionLimits = campaign.fitsImpressionLimits()

            // Covers an LTO that is not yet running. It may be launched here and shown through its
            // trigger rather than through an event.
            if (isLto && !ltoCampaignManager.isCampaignActive(campaign.name)) {
                // Availability checks must not launch anything, so an inactive LTO simply does not
                // match.
                if (!trackImpression) {
                    Logger.log("Suitable: FALSE - non active LTO.")
                    return@firstNotNullOfOrNull null
                }

                val ltoCampaign = (campaign as ILtoCampaign)
                // The trigger is looked up by event id twice: here to launch, and in
                // isSuitableByTrigger to check positions, parameters, activation limits, rewards,
                // bonuses and clicks.
                val suitableTrigger = ltoCampaign.getSuitableTrigger(event)

                if (suitableTrigger == null || !ltoCampaign.isSuitableByTrigger(tracker.eventCounter, event, params)) {
                    Logger.log("Suitable: FALSE - on lto trigger.")
                    return@firstNotNullOfOrNull null
                }

                // Launching is a lasting side effect. It stays in place even when the campaign is
                // not shown below.
                val launched = ltoCampaignManager.launchCampaign(ltoCampaign, suitableTrigger)

                if (!launched) {
                    Logger.log("Suitable: FALSE - lto can't be launched.")
                    return@firstNotNullOfOrNull null
                }

                Logger.log("Suitable: TRUE - lto launched.")

                val showOnStart = suitableTrigger.showOnStart
                // Trigger impression limits are keyed by campaign name, trigger id and the TRIGGER
                // source.
                val isValidTriggerImpressionLimits = fitsImpressionLimits(suitableTrigger, campaign.name, ImpressionSource.SourceType.TRIGGER)

                // Shown immediately only if the trigger asks for it and every limit passes.
                // Otherwise the creative is cached, null is returned and the search moves on,
                // while the LTO stays launched. A TRIGGER response never reaches the event check
                // at the end.
                return@firstNotNullOfOrNull if (showOnStart && isValidGlobalLimits && isValidImpressionLimits && isValidTriggerImpressionLimits) {
                    campaign.response(ImpressionSource.SourceType.TRIGGER)
                } else {
                    ltoCampaignManager.cacheCreative(campaign)
                    null
                }
            } else {
                // Reached by regular campaigns and by LTOs that are already active.
                if (!isValidGlobalLimits) {
                    Logger.log("Suitable: FALSE - global impression limits reached.")
                    return@firstNotNullOfOrNull null
                }

                if (!isValidImpressionLimits) {
                    Logger.log("Suitable: FALSE - campaign impressions limits reached.")
                    return@firstNotNullOfOrNull null
                }

                // An active LTO has a further cap on impressions within its current activation.
                if (isLto && !ltoCampaignManager.fitsImpressionPerActivationLimit(campaign as ILtoCampaign)) {
                    Logger.log("Suitable: FALSE - lto campaign impressions per activation limits reached.")
                    return@firstNotNullOfOrNull null
                }
            }

            // Final gate for regular and active LTO campaigns: the event must be listed on the
            // campaign and pass its own per-event rules.
            if (campaign.isSuitableByEvent(tracker.eventCounter, event, params)) {
                Logger.log("Suitable: TRUE - on event.")
                campaign.response(ImpressionSource.SourceType.EVENT)
            } else {
                Logger.log("Suitable: FALSE - on event.")
                null
            }
        }
    }

    /**
     * Null, not empty, marks the absence of main campaigns.
     */
    private fun shouldUseDefaultEventCampaigns() = campaigns == null

    private fun Campaign.response(sourceType: ImpressionSource.SourceType) =
        CampaignResponse(this, sourceType)

    /**
     * Passes when enough time has elapsed since the last impression from a limited source and the
     * session's EVENT impressions are below impressionsPerSession. For example, an interval of 30
     * with the last impression 20 seconds ago fails, given that toMillis converts seconds.
     */
    private fun FullLimitsModel.fitsGlobalLimits(): Boolean {
        val lastAdsImpressionTimestamp = tracker.getLastImpressionTimestampByLimitedSource()
        val intervalOk = isIntervalExpired(globalIntervalSeconds, lastAdsImpressionTimestamp)
        val impressionsOk =  fitsImpressionByEventLimits(impressionsPerSession)
        return intervalOk && impressionsOk
    }

    /**
     * Three conditions must all hold: time since the last impression of this type, time since the
     * related impression from getRelativeImpressionTimestamp, and the per-type counts.
     */
    private fun FullLimitsModel.fitsCampaignTypeLimits(campaignType: CampaignType): Boolean {
        val lastTypeImpressionTimestamp = tracker.getLastImpressionTimestampByLimitedSource(campaignType)
        val sessionImpressionsInterval = this.sessionImpressionsInterval(campaignType)
        val intervalOk = isIntervalExpired(sessionImpressionsInterval, lastTypeImpressionTimestamp)
        val impressionsOk = fitsCampaignTypeImpressionLimits(campaignType, this.campaignTypeLimits[campaignType])
        val lastRelativeImpressionTimestamp = getRelativeImpressionTimestamp(campaignType)
        val relativeImpressionInterval = this.relativeImpressionInterval(campaignType)
        val relativeIntervalOk = isIntervalExpired(relativeImpressionInterval, lastRelativeImpressionTimestamp)

        return intervalOk && relativeIntervalOk && impressionsOk
    }

    /**
     * Campaign-level caps count TRIGGER and EVENT impressions together. PLACEMENT impressions are
     * not included in these sums.
     */
    private fun Campaign.fitsImpressionLimits(): Boolean {
        val impressionCounterBySource = tracker.impressionBySourceCounter
        val globalCampaignImpressionsValid = impressionCounterBySource.fitsLimits(
            ImpressionCounterType.GLOBAL,
            this.name,
            this.info.impressionLimit.globalLimit
        )
        val sessionCampaignImpressionsValid = impressionCounterBySource.fitsLimits(
            ImpressionCounterType.SESSION,
            this.name,
            this.info.impressionLimit.sessionLimit
        )
        val dailyCampaignImpressionsValid = impressionCounterBySource.fitsLimits(
            ImpressionCounterType.DAILY,
            this.name,
            this.info.impressionLimit.dailyLimit
        )
        return globalCampaignImpressionsValid
                && sessionCampaignImpressionsValid
                && dailyCampaignImpressionsValid
                && fitsImpressionPerPeriodLimits(this)
    }

    /**
     * A null limit passes. With limit 3, one trigger impression plus two event impressions gives 3
     * < 3, which is false, so the cap is reached exactly at the limit.
     */
    private fun ImpressionCounter.fitsLimits(
        counterType: ImpressionCounterType,
        campaignName: String,
        limit: Int?
    ): Boolean {
        if (limit == null) return true
        val sourcedCampaignKeyTrigger = keyCampaignWithSourceType(campaignName, ImpressionSource.SourceType.TRIGGER)
        val sourcedCampaignKeyEvent = keyCampaignWithSourceType(campaignName, ImpressionSource.SourceType.EVENT)
        val triggerCounter = getValue(sourcedCampaignKeyTrigger, counterType)
        val eventCounter = getValue(sourcedCampaignKeyEvent, counterType)
        return (triggerCounter + eventCounter) < limit
    }

    private fun fitsImpressionPerPeriodLimits(campaign: Campaign): Boolean {
        // Both periodLimit and periodInMinutes must be set for the period cap to apply.
        if (campaign.info.impressionLimit.periodLimit == null || campaign.info.impressionLimit.periodInMinutes == null) return true

        val currentImpressionsTrigger = tracker.getCampaignImpressionsPerPeriod(
            keyCampaignWithSourceType(campaign.name, ImpressionSource.SourceType.TRIGGER),
            campaign.info.impressionLimit.periodInMinutes!!
        )
        val currentImpressionsEvent = tracker.getCampaignImpressionsPerPeriod(
            keyCampaignWithSourceType(campaign.name, ImpressionSource.SourceType.EVENT),
            campaign.info.impressionLimit.periodInMinutes!!
        )

        // Same strict comparison as fitsLimits: with a limit of 2, two impressions in the window
        // already fail.
        return (currentImpressionsEvent + currentImpressionsTrigger) < campaign.info.impressionLimit.periodLimit!!
    }

    /**
     * A null interval always passes. The elapsed time must be strictly greater than the interval.
     * A timestamp of 0, as getRelativeImpressionTimestamp returns for non-interstitial types,
     * makes the elapsed time the full current epoch time.
     */
    private fun isIntervalExpired(
        intervalLimit: Double?,
        impressionMillis: Long
    ): Boolean {
        if (intervalLimit == null) return true
        val toMillis = intervalLimit.toMillis
        val isExpired = System.currentTimeMillis() - impressionMillis > toMillis
        return isExpired
    }

    /**
     * Counts session impressions from the EVENT source across all campaigns, not for a single
     * campaign.
     */
    private fun fitsImpressionByEventLimits(impressionLimit: Int?): Boolean {
        if (impressionLimit == null) return true
        val eventImpressions =
            tracker.getSourceImpressions(
                ImpressionSource.SourceType.EVENT,
                ImpressionCounterType.SESSION
            )
        return eventImpressions < impressionLimit
    }

    /**
     * A type with no entry in campaignTypeLimits passes. Otherwise all five checks must pass:
     * global, session, daily, period and temp.
     */
    private fun fitsCampaignTypeImpressionLimits(
        campaignType: CampaignType,
        limits: FullImpressionLimitsModel?
    ): Boolean {
        if (limits == null) return true
        val counter = tracker.sourcedCampaignTypeImpressionsCounter
        val globalValid = counter.fitsCampaignTypeLimits(
            ImpressionCounterType.GLOBAL,
            campaignType,
            limits.globalLimit
        )
        val sessionValid = counter.fitsCampaignTypeLimits(
            ImpressionCounterType.SESSION,
            campaignType,
            limits.sessionLimit
        )
        val dailyValid = counter.fitsCampaignTypeLimits(
            ImpressionCounterType.DAILY,
            campaignType,
            limits.dailyLimit
        )
        val periodValid = fitsCampaignTypePerPeriodLimits(campaignType, limits)
        val tempLimitsValid = fitsCampaignTypeTempPeriodLimits(campaignType, limits.tempLimits)
        return globalValid && sessionValid && dailyValid && periodValid && tempLimitsValid
    }

    /**
     * Mirrors fitsLimits but keys counts by campaign type, summing TRIGGER and EVENT. A null limit
     * passes.
     */
    private fun ImpressionCounter.fitsCampaignTypeLimits(
        counterType: ImpressionCounterType,
        campaignType: CampaignType,
        limit: Int?
    ): Boolean {
        if (limit == null) return true
        val sourcedCampaignKeyTrigger = keyCampaignTypeWithSourceType(campaignType, ImpressionSource.SourceType.TRIGGER)
        val sourcedCampaignKeyEvent =
            keyCampaignTypeWithSourceType(campaignType, ImpressionSource.SourceType.EVENT)
        val triggerCounter = getValue(sourcedCampaignKeyTrigger, counterType)
        val eventCounter = getValue(sourcedCampaignKeyEvent, counterType)
        return (triggerCounter + eventCounter) < limit
    }

    private fun fitsCampaignTypePerPeriodLimits(
        campaignType: CampaignType,
        limits: FullImpressionLimitsModel
    ): Boolean {
        // The period cap applies only when both the count and the window length are set.
        if (limits.periodLimit == null || limits.periodMinutes == null) return true
        val keyTrigger = keyCampaignTypeWithSourceType(campaignType, ImpressionSource.SourceType.TRIGGER)
        val currentImpressionsTrigger = tracker.getCampaignImpressionsPerPeriod(
            keyTrigger,
            limits.periodMinutes
        )
        val keyEvent = keyCampaignTypeWithSourceType(campaignType, ImpressionSource.SourceType.EVENT)
        val currentImpressionsEvent = tracker.getCampaignImpressionsPerPeriod(
            keyEvent,
            limits.periodMinutes
        )
        return currentImpressionsEvent + currentImpressionsTrigger < limits.periodLimit
    }

    /**
     * Fails as soon as any temp limit has reached its count (>=). An empty list passes.
     */
    private fun fitsCampaignTypeTempPeriodLimits(
        type: CampaignType,
        limits: List<TempPeriodLimitsModel>
    ): Boolean {
        return !limits.any { tempLimit ->
            var currentImpressions = tracker.getCampaignTypeImpressionsForTempLimit(
                type,
                tempLimit.limitId
            )
            currentImpressions >= tempLimit.impressionsPerPeriod
        }
    }

    /**
     * Only interstitials are spaced against the last ad impression of a reward campaign type.
     * Every other type gets 0.
     */
    private fun getRelativeImpressionTimestamp(type: CampaignType): Long {
        return when (type) {
            CampaignType.INTERSTITIAL -> {
                tracker.getLastAdsImpressionTimestamp(rewardCampaignTypes)
            }

            else -> {
                0
            }
        }
    }

    /**
     * Uses the first event whose id equals the event name. A campaign without that event fails.
     * Per-event limits are keyed by campaign name, event id and the EVENT source.
     */
    private fun Campaign.isSuitableByEvent(
        counter: EventCounter,
        eventId: String,
        params: Map<String, Any>?,
    ): Boolean {
        val targetEvent = this.info.events.firstOrNull { it.id == eventId } ?: return false
        return targetEvent.isEventSuitable(counter, params)
                && fitsImpressionLimits(
            targetEvent,
            this.info.name,
            ImpressionSource.SourceType.EVENT
        )
                && fitsRewardGrantedLimits(
            targetEvent,
            this.info.name,
            ImpressionSource.SourceType.EVENT
        )
                && fitsBonusGrantedLimits(
            targetEvent,
            this.info.name,
            ImpressionSource.SourceType.EVENT
        )
                && fitsCampaignClickLimits(
            targetEvent,
            this.info.name,
            ImpressionSource.SourceType.EVENT
        )
    }

    /**
     * Same as isSuitableByEvent but for the LTO trigger with this id, checking activation limits
     * instead of impression limits.
     */
    private fun ILtoCampaign.isSuitableByTrigger(
        counter: EventCounter,
        id: String,
        params: Map<String, Any>?
    ): Boolean {
        val targetTrigger = this.ltoContext.triggers.firstOrNull { it.id == id } ?: return false
        return targetTrigger.isEventSuitable(counter, params) && fitsActivationLimits(
            targetTrigger,
            this.info.name,
            targetTrigger.id
        ) && fitsRewardGrantedLimits(
            targetTrigger,
            this.info.name,
            ImpressionSource.SourceType.TRIGGER
        ) && fitsBonusGrantedLimits(
            targetTrigger,
            this.info.name,
            ImpressionSource.SourceType.TRIGGER
        ) && fitsCampaignClickLimits(
            targetTrigger,
            this.info.name,
            ImpressionSource.SourceType.TRIGGER
        )
    }

    /**
     * Passing any one of the five position checks is enough. The parameter match is required in
     * every case.
     */
    private fun Event.isEventSuitable(
        counter: EventCounter,
        params: Map<String, Any>?
    ): Boolean {
        val globalEventImpressions =
            counter.fitsEventPosition(this, EventCounterType.GLOBAL)
        val versionEventImpressions =
            counter.fitsEventPosition(this, EventCounterType.VERSION)
        val sessionEventImpressions =
            counter.fitsEventPosition(this, EventCounterType.SESSION)
        val dailyEventImpressions =
            counter.fitsEventPosition(this, EventCounterType.DAILY)
        val sessionGlobalEventImpressions = counter.fitsSessionEventPosition(this, storage.globalSessionCounter)
        return (globalEventImpressions
                || versionEventImpressions
                || sessionEventImpressions
                || dailyEventImpressions
                || sessionGlobalEventImpressions) && this.isMatchParams(params)
    }

    /**
     * Each cap passes when it is null or strictly greater than its count. For example, dailyLimit
     * 2 with 2 daily impressions fails.
     */
    private fun fitsImpressionLimits(
        event: Event,
        campaignName: String,
        type: ImpressionSource.SourceType
    ): Boolean {
        val impressionByEventCounter = tracker.campaignImpressionByEventCounter
        val sourcedCampaignImpressionsKey = keyCampaignWithSource(campaignName, event.id, type)

        val global = if (event.globalLimit == null ||
            event.globalLimit!! > impressionByEventCounter.getValue(
                sourcedCampaignImpressionsKey,
                ImpressionCounterType.GLOBAL
            )
        ) true else false

        val session = if (event.sessionLimit == null ||
            event.sessionLimit!! > impressionByEventCounter.getValue(
                sourcedCampaignImpressionsKey,
                ImpressionCounterType.SESSION
            )
        ) true else false

        val daily = if (event.dailyLimit == null ||
            event.dailyLimit!! > impressionByEventCounter.getValue(
                sourcedCampaignImpressionsKey,
                ImpressionCounterType.DAILY
            )
        ) true else false

        // The period cap applies only when both periodLimit and periodInMinutes are set.
        val perPeriod = if (event.periodLimit == null || event.periodInMinutes == null) {
            true
        } else {
            val currentImpressions = tracker.getCampaignImpressionsPerPeriod(
                sourcedCampaignImpressionsKey,
                event.periodInMinutes!!
            )
            currentImpressions < event.periodLimit!!
        }

        return global && session && daily && perPeriod
    }

    /**
     * Same pattern for granted rewards, keyed by campaign, event id and source. There is no period
     * cap here.
     */
    private fun fitsRewardGrantedLimits(
        event: Event,
        campaignName: String,
        type: ImpressionSource.SourceType
    ): Boolean {
        val rewardsSourcedGrantedCounter = tracker.rewardsGrantedBySourceCounter
        val sourcedCampaignRewardsKey = keyCampaignWithSource(campaignName, event.id, type)

        val global = if (event.globalRewardLimit == null ||
            event.globalRewardLimit!! > rewardsSourcedGrantedCounter.getValue(
                sourcedCampaignRewardsKey,
                RewardCounterType.GLOBAL
            )
        ) true else false

        val session = if (event.sessionRewardLimit == null ||
            event.sessionRewardLimit!! > rewardsSourcedGrantedCounter.getValue(
                sourcedCampaignRewardsKey,
                RewardCounterType.SESSION
            )
        ) true else false

        val daily = if (event.dailyRewardLimit == null ||
            event.dailyRewardLimit!! > rewardsSourcedGrantedCounter.getValue(
                sourcedCampaignRewardsKey,
                RewardCounterType.DAILY
            )
        ) true else false

        return global && session && daily
    }

    /**
     * Same pattern for granted bonuses, with global, session and daily caps.
     */
    private fun fitsBonusGrantedLimits(
        event: Event,
        campaignName: String,
        type: ImpressionSource.SourceType
    ): Boolean {
        val bonusSourcedGrantedCounter = tracker.bonusGrantedBySourceCounter
        val sourcedCampaignBonusKey = keyCampaignWithSource(campaignName, event.id, type)

        val global = if (event.globalBonusLimit == null ||
            event.globalBonusLimit!! > bonusSourcedGrantedCounter.getValue(
                sourcedCampaignBonusKey,
                BonusCounterType.GLOBAL
            )
        ) true else false

        val session = if (event.sessionBonusLimit == null ||
            event.sessionBonusLimit!! > bonusSourcedGrantedCounter.getValue(
                sourcedCampaignBonusKey,
                BonusCounterType.SESSION
            )
        ) true else false

        val daily = if (event.dailyBonusLimit == null ||
            event.dailyBonusLimit!! > bonusSourcedGrantedCounter.getValue(
                sourcedCampaignBonusKey,
                BonusCounterType.DAILY
            )
        ) true else false

        return global && session && daily
    }

    /**
     * Activations are keyed by campaign name and trigger id only, not by source. The period count
     * comes from getActivationsPerPeriod.
     */
    private fun fitsActivationLimits(trigger: Trigger, campaignName: String, triggerId: String): Boolean {
        val activationCounter = tracker.ltoActivationsCounter
        val sourcedCampaignActivationsKey = keyCampaignWithTrigger(campaignName, triggerId)

        val global = if (trigger.activationGlobalLimit == null ||
            trigger.activationGlobalLimit!! > activationCounter.getValue(
                sourcedCampaignActivationsKey,
                ActivationCounterType.GLOBAL
            )
        ) true else false

        val session = if (trigger.activationSessionLimit == null ||
            trigger.activationSessionLimit!! > activationCounter.getValue(
                sourcedCampaignActivationsKey,
                ActivationCounterType.SESSION
            )
        ) true else false

        val daily = if (trigger.activationDailyLimit == null ||
            trigger.activationDailyLimit!! > activationCounter.getValue(
                sourcedCampaignActivationsKey,
                ActivationCounterType.DAILY
            )
        ) true else false

        val perPeriod = if (trigger.activationPeriodLimit == null || trigger.activationPeriodInMinutes == null) {
            true
        } else {
            val currentImpressions = tracker.getActivationsPerPeriod(
                key = sourcedCampaignActivationsKey,
                trigger.activationPeriodInMinutes!!
            )
            currentImpressions < trigger.activationPeriodLimit!!
        }

        return global && session && daily && perPeriod
    }

    /**
     * Only a global cap exists per source. With globalClickLimit 5 and 5 clicks, the check fails.
     */
    private fun fitsCampaignClickLimits(
        event: Event,
        campaignName: String,
        type: ImpressionSource.SourceType
    ): Boolean {
        val clicksGlobal = tracker.getCampaignClicksBySource(
            campaignName,
            event.id,
            type,
            ClickCounterType.GLOBAL
        )

        val globalIsValidClickLimit = if (event.globalClickLimit != null && event.globalClickLimit!! <= clicksGlobal) {
            false
        } else {
            true
        }
        return globalIsValidClickLimit
    }

    // endregion
}
