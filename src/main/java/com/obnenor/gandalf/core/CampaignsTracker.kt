/*
 * Records campaign requests, impressions, clicks, purchases and grants, so that the campaign rules
 * can read counts and timestamps from them. Persistent counts live in counters backed by
 * counterStorage, except LTO activations, which sit in ltoPrefs. Fast in-memory state covers the
 * last request and original campaign per type, a timestamped list of presented impressions, the
 * latest ads impression times and click-to-product links. trackCampaignRequest must run before
 * trackImpression, trackClick and the grant calls for the same type, because those return without
 * effect when no request is held. A click that carries a productId is what later lets purchases
 * and grants find their campaign.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.core.lto.LtoPrefsStorage
import com.obnenor.gandalf.counter.ActivationCounter
import com.obnenor.gandalf.counter.ActivationCounterType
import com.obnenor.gandalf.counter.BonusCounterType
import com.obnenor.gandalf.counter.BonusGrantCounter
import com.obnenor.gandalf.counter.ClickCounter
import com.obnenor.gandalf.counter.ClickCounterType
import com.obnenor.gandalf.counter.CounterStorage
import com.obnenor.gandalf.counter.EventCounter
import com.obnenor.gandalf.counter.EventCounterType
import com.obnenor.gandalf.counter.ImpressionCounter
import com.obnenor.gandalf.counter.ImpressionCounterType
import com.obnenor.gandalf.counter.NestedCampaignCounter
import com.obnenor.gandalf.counter.NestedCounterType
import com.obnenor.gandalf.counter.RewardCounterType
import com.obnenor.gandalf.counter.RewardGrantCounter
import com.obnenor.gandalf.counter.TempImpressionCounter
import com.obnenor.gandalf.counter.TempImpressionCounterType
import com.obnenor.gandalf.counter.keyCampaignTypePeriodLimit
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.ILtoCampaign
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.ImpressionSource
import com.obnenor.gandalf.model.isAdsCampaign
import com.obnenor.gandalf.model.keyCampaignWithSource
import com.obnenor.gandalf.model.keyCampaignWithSourceType
import com.obnenor.gandalf.model.nestedCampaignType
import com.obnenor.gandalf.model.rewardCampaignTypes
import com.obnenor.gandalf.model.updateWithName
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.SessionStateOwner
import com.obnenor.gandalf.session.isEmpty
import com.obnenor.gandalf.session.onSessionStart
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The record that campaign choice rests on: events, campaign requests, impressions, clicks,
 * purchases and grants. Counters persist in shared preferences; SESSION counters start again at
 * each new session, DAILY ones when the day changes and VERSION ones with a new app version.
 */
internal class CampaignsTracker(
    private val sessionCounter: SessionCounter,
    private val storage: GeneralStorage,
    private val ltoPrefs: LtoPrefsStorage,
    private val counterStorage: CounterStorage,
    private val limitsHolder: LimitsHolder
) {
    /**
     * Keyed by event id; every track increments all of its counter types at once.
     */
    val eventCounter = EventCounter(counterStorage)
    /**
     * Holds two kinds of keys: campaign name with source type, and the bare source raw value. Both
     * are written in countImpression.
     */
    val impressionBySourceCounter = ImpressionCounter(counterStorage)
    /**
     * Keyed by keyCampaignBySource, the campaign together with the event or trigger that showed
     * it.
     */
    val campaignImpressionByEventCounter = ImpressionCounter(counterStorage)
    /**
     * Keyed by typeKey, which is the campaign type (or nested type) raw value, a dash and the
     * source raw value.
     */
    val sourcedCampaignTypeImpressionsCounter = ImpressionCounter(counterStorage)
    /**
     * The plain grant counters are keyed by campaign name; the BySource ones are keyed by
     * keyCampaignBySource.
     */
    val rewardsGrantedCounter = RewardGrantCounter(counterStorage)
    val rewardsGrantedBySourceCounter = RewardGrantCounter(counterStorage)
    val bonusGrantedCounter = BonusGrantCounter(counterStorage)
    val bonusGrantedBySourceCounter = BonusGrantCounter(counterStorage)
    val nestedCampaignCounter = NestedCampaignCounter(counterStorage)
    /**
     * Stored in ltoPrefs rather than counterStorage, so reset() leaves these counts alone.
     */
    val ltoActivationsCounter = ActivationCounter(ltoPrefs)
    private val clickCounter = ClickCounter(counterStorage)
    /**
     * Keyed per campaign type and temporary-limit group; purchases of a product tied to the limit
     * clear its PERIOD value.
     */
    private val tempImpressionCounter = TempImpressionCounter(counterStorage)

    /**
     * Holds one request per campaign type; a newer request of the same type replaces the older
     * one. This map lives only in memory.
     */
    private val lastRequests = ConcurrentHashMap<CampaignType, CampaignImpression>()
    private val originalCampaigns = ConcurrentHashMap<CampaignType, Campaign>()
    /**
     * Every impression is appended with its timestamp, and the per-period and last-impression
     * queries scan this list. reset() clears it.
     */
    private val presented = CopyOnWriteArrayList<PresentedCampaignImpression>()
    private val lastAdsImpressions = ConcurrentHashMap<CampaignType, Long>()
    /**
     * trackClick keeps these two maps in step. A later click of another product for the same type
     * replaces the product in clickedProductByType, but the older product still maps to that type.
     */
    private val clickedTypeByProduct = ConcurrentHashMap<String, CampaignType>()
    private val clickedProductByType = ConcurrentHashMap<CampaignType, String>()

    /**
     * A product found in both sets appears once.
     */
    val allPurchasedProducts: Set<String>
        get() = storage.purchasedInAppProducts + storage.purchasedSubsProducts

    init {
        // VERSION counters of impressions, events and clicks are cleared when the session
        // counter's version-specific count is empty.
        if (sessionCounter.versionSpecificCounter.isEmpty()) {
            resetAll(ImpressionCounterType.VERSION.getKey(), EventCounterType.VERSION.getKey(), ClickCounterType.VERSION.getKey())
        }
        // Runs a daily check at construction as well, so a tracker created on a new day starts
        // with fresh DAILY counts.
        checkDailyReset()
        // Registers the session reset; it takes effect only for session starts that happen after
        // this tracker exists.
        SessionStateOwner.onSessionStart { resetSessionCounters() }
    }

    fun getPurchasedInAppProducts(): Set<String> = storage.purchasedInAppProducts

    fun trackEvent(event: String) {
        // The daily check comes before the increment, so the first event of a new day is not
        // counted into the old day and then wiped.
        checkDailyReset()
        eventCounter.incrementAll(event)
    }

    fun revertEvent(event: String) {
        // Decrements without a daily check, undoing a prior trackEvent in every counter type.
        eventCounter.decrementAll(event)
    }

    fun trackCampaignRequest(impression: CampaignImpression) {
        lastRequests[impression.campaign.type] = impression
    }

    fun trackOriginalCampaign(campaign: Campaign) {
        originalCampaigns[campaign.type] = campaign
    }

    fun getLastCampaignRequest(type: CampaignType): CampaignImpression? = lastRequests[type]

    fun getLastRequestedOriginalCampaign(type: CampaignType): Campaign? = originalCampaigns[type]

    /**
     * Scans from the newest impression for a reward-type campaign, and falls back to
     * REWARDED_VIDEO when none was shown.
     */
    fun getLastPresentedRewardType(): CampaignType =
        presented.lastOrNull { it.impression.campaign.type in rewardCampaignTypes }?.impression?.campaign?.type
            ?: CampaignType.REWARDED_VIDEO

    fun trackImpression(type: CampaignType) {
        // Without a tracked request for this type, nothing is counted.
        val impression = lastRequests[type] ?: return
        checkDailyReset()
        // The impression is counted under the campaign's own name and the type's raw value.
        countImpression(impression.campaign.name, type.rawValue, impression)
        campaignImpressionByEventCounter.incrementAll(impression.keyCampaignBySource)
        // One increment is added for each temporary limit active at this moment.
        limitsHolder.getActiveTempLimits().forEach {
            tempImpressionCounter.incrementAll(keyCampaignTypePeriodLimit(type, it.groupId))
        }
        // The timestamp feeds getCampaignImpressionsPerPeriod and
        // getLastImpressionTimestampByLimitedSource.
        presented.add(PresentedCampaignImpression(impression, System.currentTimeMillis()))
        // Ads types also record their time, which getLastAdsImpressionTimestamp reads.
        if (type.isAdsCampaign) lastAdsImpressions[type] = System.currentTimeMillis()
        (impression.campaign as? ILtoCampaign)?.let { ltoPrefs.incrementImpressionsPerActivation(it.offerName) }
    }

    /**
     * Counts an ads impression of the nested campaign whose product was clicked last.
     */
    fun trackNestedAdsImpression(type: CampaignType) {
        val impression = lastRequests[type] ?: return
        // The ads time is stored even when no nested campaign is found below.
        lastAdsImpressions[type] = System.currentTimeMillis()
        val nested = impression.nestedCampaign(clickedProductByType[type]) ?: return
        // The impression is counted under the nested type when the campaign type defines one, and
        // under the type's raw value otherwise.
        val nestedType = type.nestedCampaignTypeKey()
        countImpression(nested.name, nestedType, impression)
    }

    fun trackClick(type: CampaignType, productId: String? = null) {
        val impression = lastRequests[type] ?: return
        // The same counter takes both the name key and the name-with-source key, so both totals
        // rise together.
        clickCounter.incrementAll(impression.campaign.name)
        clickCounter.incrementAll(impression.keyCampaignBySource)
        // Only clicks that carry a product are linked, and purchases and grants rely on that link.
        if (productId != null) {
            clickedTypeByProduct[productId] = type
            clickedProductByType[type] = productId
        }
    }

    fun getClickedCampaignType(productId: String): CampaignType? = clickedTypeByProduct[productId]

    fun getClickedProductId(type: CampaignType): String? = clickedProductByType[type]

    fun getCampaignClicks(name: String, type: ClickCounterType): Int = clickCounter.getValue(name, type)

    fun getCampaignClicksBySource(
        name: String,
        eventId: String,
        source: ImpressionSource.SourceType,
        type: ClickCounterType
    ): Int = clickCounter.getValue(keyCampaignWithSource(name, eventId, source), type)

    /**
     * The product is stored first, so allPurchasedProducts already includes it when onPurchase
     * runs.
     */
    fun trackInAppPurchase(productId: String) {
        storage.addPurchasedInAppProduct(productId)
        onPurchase(productId)
    }

    fun trackSubscriptionPurchase(productId: String) {
        storage.addPurchasedSubsProduct(productId)
        onPurchase(productId)
    }

    fun trackRewardGranted(productId: String) {
        // A product that no tracked request contains leaves every grant counter unchanged.
        val impression = findRequestWithProduct(productId) ?: return
        rewardsGrantedCounter.incrementAll(impression.campaign.name)
        rewardsGrantedBySourceCounter.incrementAll(impression.keyCampaignBySource)
        // The nested campaign holding the product is counted as used as well.
        countNestedUse(impression, productId)
    }

    fun trackBonusGranted(productId: String) {
        val impression = findRequestWithProduct(productId) ?: return
        bonusGrantedCounter.incrementAll(impression.campaign.name)
        bonusGrantedBySourceCounter.incrementAll(impression.keyCampaignBySource)
        countNestedUse(impression, productId)
    }

    /**
     * Counts only the nested campaign's use, with no grant counters.
     */
    fun trackOrdinaryProductUsed(productId: String) {
        findRequestWithProduct(productId)?.let { countNestedUse(it, productId) }
    }

    fun resetActivationCounters(name: String) {
        // Clears only the ACTIVATION count of that nested campaign; its other limits keep their
        // values.
        nestedCampaignCounter.reset(NestedCounterType.ACTIVATION, name)
    }

    /**
     * Impressions of the key (campaign or campaign type with source) within the last [minutes].
     */
    fun getCampaignImpressionsPerPeriod(key: String, minutes: Long): Int {
        // For 60 minutes at 10:30, only impressions strictly after 09:30 count.
        val since = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes)
        // A key matches if it equals any of the impression's three keys from keys().
        return presented.count { it.timestamp > since && key in it.impression.keys() }
    }

    /**
     * LTO activations of the campaign-trigger key in the current window, which starts at its
     * first activation and lasts [minutes].
     */
    fun getActivationsPerPeriod(key: String, minutes: Long): Int {
        val windowStart = ltoPrefs.getLastActivationTime(key)
        // Returns 0 when no time is stored or the window has passed. With a start of 10:00 and 30
        // minutes, a call at 10:31 returns 0 without reading the counter.
        if (windowStart <= 0 || System.currentTimeMillis() > windowStart + TimeUnit.MINUTES.toMillis(minutes)) return 0
        return ltoActivationsCounter.getValue(key, ActivationCounterType.PERIOD)
    }

    /**
     * The count resets when a product tied to that limit group is purchased.
     */
    fun getCampaignTypeImpressionsForTempLimit(type: CampaignType, limitId: Long): Int =
        tempImpressionCounter.getValue(keyCampaignTypePeriodLimit(type, limitId), TempImpressionCounterType.PERIOD)

    /**
     * Takes the latest time across the given types; an empty set, or types never shown, gives 0.
     */
    fun getLastAdsImpressionTimestamp(types: Set<CampaignType>): Long =
        types.mapNotNull { lastAdsImpressions[it] }.maxOrNull() ?: 0L

    /**
     * The last impression from a source with impression limits (event or trigger), of [type] when
     * given; 0 when there is none.
     */
    fun getLastImpressionTimestampByLimitedSource(type: CampaignType? = null): Long =
        presented.lastOrNull {
            // A null type accepts impressions of any type.
            it.impression.source.hasImpressionLimits && (type == null || it.impression.campaign.type == type)
        }?.timestamp ?: 0L

    /**
     * Reads the bare source key that countImpression increments for every impression.
     */
    fun getSourceImpressions(source: ImpressionSource.SourceType, counterType: ImpressionCounterType): Int =
        impressionBySourceCounter.getValue(source.rawValue, counterType)

    fun getLastImpression(
        campaign: Campaign,
        isDefault: Boolean,
        eventName: String,
        eventParams: Map<String, String>? = null
    ): Impression = getLastImpression(campaign.type, campaign.name, isDefault, eventName, eventParams)

    fun getLastImpression(
        type: CampaignType,
        name: String,
        isDefault: Boolean,
        eventName: String,
        params: Map<String, String>?
    ): Impression = getLastImpression(type.rawValue, name, isDefault, eventName, params)

    /**
     * Every number is summed over all source types, so a campaign shown twice from EVENT and once
     * from PLACEMENT gets impressionNumber 3. The session number comes from storage.
     */
    fun getLastImpression(
        nestedType: String,
        name: String,
        isDefault: Boolean,
        eventName: String,
        params: Map<String, String>?
    ): Impression = Impression(
        campaignName = name,
        isDefaultConfig = isDefault,
        impressionNumber = impressionBySourceCounter
            .sumOverSources(ImpressionCounterType.GLOBAL) { keyCampaignWithSourceType(name, it) },
        sessionImpressionNumber = impressionBySourceCounter
            .sumOverSources(ImpressionCounterType.SESSION) { keyCampaignWithSourceType(name, it) },
        campaignTypeImpressionNumber = sourcedCampaignTypeImpressionsCounter
            .sumOverSources(ImpressionCounterType.GLOBAL) { typeKey(nestedType, it) },
        campaignTypeSessionImpressionNumber = sourcedCampaignTypeImpressionsCounter
            .sumOverSources(ImpressionCounterType.SESSION) { typeKey(nestedType, it) },
        eventName = eventName,
        eventNumber = eventCounter.getValue(eventName, EventCounterType.GLOBAL),
        sessionEventNumber = eventCounter.getValue(eventName, EventCounterType.SESSION),
        sessionNumber = storage.globalSessionCounter,
        parameters = params
    )

    /**
     * The impression of the campaign whose product was clicked, counted as the campaign's and named
     * after the nested campaign that holds the product, as its purchase is. The nested campaign is
     * looked up in the original campaign, which a purchase leaves whole.
     */
    fun getLastImpressionByProduct(productId: String): Impression? {
        // Returns null when the product was never clicked, or when no request is held for the
        // clicked type.
        val type = getClickedCampaignType(productId) ?: return null
        val request = lastRequests[type] ?: return null
        // Falls back to the request's own campaign when no original was tracked for the type.
        val original = originalCampaigns[type]?.let { request.copy(campaign = it) } ?: request
        val name = original.nestedCampaign(productId)?.name ?: request.campaign.name
        // The counts come from the requested campaign; only the name is replaced by the nested
        // one.
        return getLastImpression(request.campaign, request.isDefaultCampaign, request.eventName, request.eventParams)
            .updateWithName(name)
    }

    /**
     * A purchase made outside any campaign: no campaign and no event.
     */
    fun getExternalInAppImpression(): Impression =
        getLastImpression(EXTERNAL, EXTERNAL, false, EXTERNAL, null)

    fun onForeground() {
        // Coming to the foreground is a point where a new day can start, so DAILY counters are
        // checked here.
        checkDailyReset()
    }

    fun onBackground() = Unit

    fun reset() {
        // Clears the persisted counters and all in-memory maps. Purchases in storage and the LTO
        // activation counts are kept.
        counterStorage.reset()
        lastRequests.clear()
        originalCampaigns.clear()
        presented.clear()
        lastAdsImpressions.clear()
        clickedTypeByProduct.clear()
        clickedProductByType.clear()
    }

    /**
     * Makes three increments per impression: the name with its source type, the bare source, and
     * the type with its source.
     */
    private fun countImpression(name: String, rawType: String, impression: CampaignImpression) {
        val source = impression.source.type
        impressionBySourceCounter.incrementAll(keyCampaignWithSourceType(name, source))
        impressionBySourceCounter.incrementAll(source.rawValue)
        sourcedCampaignTypeImpressionsCounter.incrementAll(typeKey(rawType, source))
    }

    private fun onPurchase(productId: String) {
        // The receipt time is set to the moment of tracking.
        storage.setProductReceiptDate(productId, System.currentTimeMillis())
        // Resets the PERIOD count of every temporary-limit group tied to the product, so its cap
        // starts again.
        limitsHolder.getAllTempLimitsForProduct(productId).forEach {
            tempImpressionCounter.reset(TempImpressionCounterType.PERIOD, it.groupId)
        }
        findRequestWithProduct(productId)?.let { countNestedUse(it, productId) }
    }

    /**
     * Prefers the request of the type whose click carried this product, but only if that request
     * holds the product. Otherwise it takes any request holding it, in no defined order, since the
     * map has no order.
     */
    private fun findRequestWithProduct(productId: String): CampaignImpression? =
        getClickedCampaignType(productId)?.let { lastRequests[it] }?.takeIf { it.nestedCampaign(productId) != null }
            ?: lastRequests.values.firstOrNull { it.nestedCampaign(productId) != null }

    private fun countNestedUse(impression: CampaignImpression, productId: String) {
        impression.nestedCampaign(productId)?.let { nestedCampaignCounter.incrementAll(it.name) }
    }

    /**
     * Clears SESSION counts for events, impressions, clicks, rewards, bonuses and nested
     * campaigns, and the LTO session activations.
     */
    private fun resetSessionCounters() {
        resetAll(
            EventCounterType.SESSION.getKey(), ImpressionCounterType.SESSION.getKey(), ClickCounterType.SESSION.getKey(),
            RewardCounterType.SESSION.getKey(), BonusCounterType.SESSION.getKey(), NestedCounterType.SESSION.getKey()
        )
        ltoActivationsCounter.resetAll(ActivationCounterType.SESSION)
    }

    private fun checkDailyReset() {
        // Midnight today in the device's default time zone.
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // If the last reset was yesterday at 23:50 and it is now 00:10, then 23:50 is before
        // today's midnight, so the counters reset and the current time is stored.
        if (storage.lastDailyResetMillis >= today) return
        resetAll(
            EventCounterType.DAILY.getKey(), ImpressionCounterType.DAILY.getKey(),
            RewardCounterType.DAILY.getKey(), BonusCounterType.DAILY.getKey(), NestedCounterType.DAILY.getKey()
        )
        ltoActivationsCounter.resetAll(ActivationCounterType.DAILY)
        storage.lastDailyResetMillis = System.currentTimeMillis()
    }

    private fun resetAll(vararg counterKeys: String) {
        // Each key clears that counter type across every counter in counterStorage.
        counterKeys.forEach { counterStorage.resetAll(it) }
    }

    /**
     * The three keys that getCampaignImpressionsPerPeriod can match.
     */
    private fun CampaignImpression.keys() =
        setOf(keyCampaignBySourceType, keyCampaignBySource, keyCampaignTypeBySourceType)

    /**
     * Sums one key per SourceType value.
     */
    private fun ImpressionCounter.sumOverSources(counterType: ImpressionCounterType, key: (ImpressionSource.SourceType) -> String) =
        ImpressionSource.SourceType.values().sumOf { getValue(key(it), counterType) }

    /**
     * Produces the raw type, a dash, and the source raw value.
     */
    private fun typeKey(rawType: String, source: ImpressionSource.SourceType) = "$rawType-${source.rawValue}"

    private fun CampaignType.nestedCampaignTypeKey() = nestedCampaignType ?: rawValue

    private companion object {
        const val EXTERNAL = "external"
    }
}


/**
 * EVENT and TRIGGER sources count toward impression limits and PLACEMENT does not. The when is
 * exhaustive, so any new source type must be added here.
 */
internal val ImpressionSource.hasImpressionLimits: Boolean
    get() = when (type) {
        ImpressionSource.SourceType.EVENT,
        ImpressionSource.SourceType.TRIGGER -> true
        ImpressionSource.SourceType.PLACEMENT -> false
    }
