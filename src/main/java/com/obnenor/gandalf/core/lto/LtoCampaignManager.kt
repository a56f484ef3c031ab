/*
 * Runs limited-time offers: a campaign launched through launchCampaign passes a fixed chain of
 * eligibility checks, takes a free spot (or evicts a non-priority holder when the trigger is a
 * priority launch), and is kept in activeOffers with an end time. Each offer gets a main-thread
 * Handler callback that completes it at endTimeMillis, and status setters and purchase, reward,
 * bonus and install events can complete matching offers earlier. Every change to the list is
 * emitted on updatedActiveOffersSubject and saved on an io thread; every completion resets
 * per-activation counters, records a completion time and is emitted on completeOfferSubject. setup
 * and onForeground reload the saved offers and drop the ones that are expired or no longer match
 * the current statuses, relevance or app version. Activation counts are kept both per offer name
 * and per offer-plus-trigger key.
 */
package com.obnenor.gandalf.core.lto

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.core.os.HandlerCompat

import com.obnenor.gandalf.core.CampaignsTracker
import com.obnenor.gandalf.core.fitsRewardsGrantLimits
import com.obnenor.gandalf.core.isRelevant
import com.obnenor.gandalf.counter.ActivationCounter
import com.obnenor.gandalf.counter.ActivationCounterType
import com.obnenor.gandalf.counter.NestedCounterType
import com.obnenor.gandalf.counter.keyCampaignWithTrigger
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.DefaultContentItem
import com.obnenor.gandalf.model.ICampaignWithCreative
import com.obnenor.gandalf.model.ICampaignWithProducts
import com.obnenor.gandalf.model.ILtoCampaign
import com.obnenor.gandalf.model.LtoBonusCampaign
import com.obnenor.gandalf.model.LtoInfo
import com.obnenor.gandalf.model.LtoPromoCampaign
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.Spot
import com.obnenor.gandalf.model.Trigger
import com.obnenor.gandalf.model.VersionLimit
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.PlayableCreative
import com.obnenor.gandalf.model.internal.isCorresponds
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.VersionNumber
import com.obnenor.gandalf.utils.extensions.versionName
import com.obnenor.gandalf.utils.extensions.preloadImage
import com.obnenor.gandalf.utils.extensions.preloadWebPage

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import kotlin.math.min

internal class LtoCampaignManager(
        private val context: Context,
        private val campaignsTracker: CampaignsTracker,
        private val prefs: LtoPrefsStorage
) {
    /**
     * Recomputed from the context on each read, so launch checks and restores always compare
     * against the version name at that moment.
     */
    private val appVersion: VersionNumber get() = VersionNumber(context.versionName)
    /**
     * Only spot names listed here can be handed out by findSpot, so while this stays empty no
     * offer can launch.
     */
    var spots: List<String> = emptyList()
    /**
     * Matched by spot name in createNewOffer to attach a local image path to a new offer; without
     * a match the path is null.
     */
    var defaultContent: List<DefaultContentItem> = emptyList()

    /**
     * Completion predicates return true when an offer should end; each is true only when the
     * campaign carries that condition and it reports false for the current value, since a missing
     * campaign, info or condition gives null and null == false is false.
     */
    private val subsStatusCompletePredicate = { info: LtoInfo ->
        info.campaign?.info?.subscriptionStatus?.isCorresponded(subscriptionStatus) == false
    }

    private val inAppStatusCompletePredicate = { info: LtoInfo ->
        info.campaign?.info?.inAppStatus?.isCorresponded(inAppStatus) == false
    }

    private val payingStatusCompletePredicate = { info: LtoInfo ->
        info.campaign?.info?.payingStatus?.isCorresponded(subscriptionStatus, inAppStatus) == false
    }

    private val authStatusCompletePredicate = { info: LtoInfo ->
        info.campaign?.info?.authorizationStatus?.isCorresponded(authorizationStatus) == false
    }

    /**
     * Checks the campaign's purchase limits against every product campaignsTracker has recorded as
     * purchased.
     */
    private val purchaseCompletePredicate = { info: LtoInfo ->
        info.campaign?.info?.purchaseLimits?.isCorresponds(campaignsTracker.allPurchasedProducts) == false
    }

    /**
     * The field is written before the predicates run so they read the new value, and nothing
     * happens when the same value is assigned again; paying status depends on subscription state,
     * so its predicate is checked too.
     */
    var subscriptionStatus = SubscriptionState.INACTIVE
        set(value) {
            val old = field
            field = value

            if (old != value) {
                completeActiveOffersIf {
                    subsStatusCompletePredicate(it) || payingStatusCompletePredicate(it)
                }
            }
        }

    var inAppStatus = InAppStatus.NEVER_PURCHASED
        set(value) {
            val old = field
            field = value

            if (old != value) {
                completeActiveOffersIf {
                    inAppStatusCompletePredicate(it) || payingStatusCompletePredicate(it)
                }
            }
        }

    /**
     * Only the authorization predicate is evaluated here, as paying status does not read this
     * value.
     */
    var authorizationStatus = AuthorizationStatus.UNKNOWN
        set(value) {
            val old = field
            field = value

            if (old != value) {
                completeActiveOffersIf(authStatusCompletePredicate)
            }
        }

    /**
     * Always fed the same live CopyOnWriteArrayList instance, and being a BehaviorSubject it hands
     * the latest emission to each new subscriber.
     */
    val updatedActiveOffersSubject: Subject<List<LtoInfo>> = BehaviorSubject.create()
    /**
     * A ReplaySubject, so a late subscriber receives every offer completed since this manager was
     * created.
     */
    val completeOfferSubject: Subject<LtoInfo> = ReplaySubject.create()

    /**
     * Counts activations for both plain offer names and offer-plus-trigger keys made by
     * keyCampaignWithTrigger.
     */
    private val activationsCounter = ActivationCounter(prefs)

    /**
     * Iteration works on a snapshot, so completing or removing offers while another loop walks the
     * list does not throw ConcurrentModificationException.
     */
    private val activeOffers = CopyOnWriteArrayList<LtoInfo>()
    private val storage = LtoCampaignsStorage(context)
    /**
     * Completion callbacks are posted with the campaign name as token, which lets
     * scheduleCompletion and onOfferCompleted cancel one offer's timer without touching others.
     */
    private val completeHandler = Handler(Looper.getMainLooper())

    private val dateFormatter = SimpleDateFormat("yyyy.MM.dd-HH:mm:ss", Locale.getDefault())


    fun setup() {
        Logger.log("LTO setup()")
        restoreState()
    }

    /**
     * Clears persisted counters and saved offers only; the in-memory activeOffers and any posted
     * completion callbacks are left as they are.
     */
    fun reset() {
        prefs.reset()
        storage.reset()
    }

    /**
     * Re-reads saved offers, so offers that ended while in the background are completed and the
     * rest get fresh timers.
     */
    fun onForeground() {
        restoreState()
    }

    fun onBackground() = Unit

    /**
     * Returns the live list itself, so callers see later launches and completions through it.
     */
    fun getActiveOffers() = activeOffers

    fun isCampaignActive(campaignName: String): Boolean {
        return activeOffers.any { it.campaignName == campaignName }
    }

    /**
     * False when the campaign is not active at all, not only when it sits in another spot.
     */
    fun isSuitableBySpot(campaignName: String, spot: String): Boolean {
        val info = activeOffers.firstOrNull { it.campaignName == campaignName } ?: return false
        return info.spot == spot
    }

    fun findActiveOfferBySpot(spot: String): Campaign? {
        return activeOffers.firstOrNull { it.spot == spot }?.campaign as Campaign?
    }

    /**
     * With no limit configured the offer always passes; with limit 3 and 3 impressions recorded
     * this activation it fails.
     */
    fun fitsImpressionPerActivationLimit(campaign: ILtoCampaign): Boolean {
        val limit = campaign.ltoContext.impressionPerActivationLimit ?: return true
        val count = prefs.getImpressionsPerActivation(campaign.offerName)

        return count < limit
    }

    fun completeLtoCampaign(campaign: String) {
        completeActiveOffersIf { it.campaignName == campaign }
    }

    /**
     * Completes an offer when its purchase limits no longer match, or when stopOnProductPurchase
     * is set and the purchased product is one of the campaign's products.
     */
    fun onProductPurchase(productId: String) = completeActiveOffersIf {
        val lto = it.campaign

        val force = lto?.ltoContext?.stopOnProductPurchase ?: false

        when {
            purchaseCompletePredicate(it) -> true
            force && lto?.getProductIds()?.contains(productId) == true -> true
            else -> false
        }
    }

    /**
     * Only offers whose products include the granted product are considered; any one of three
     * limits being reached completes them.
     */
    fun onRewardGranted(productId: String) = completeActiveOffersIf {
        val lto = it.campaign ?: return@completeActiveOffersIf false
        if (!lto.getProductIds().contains(productId)) return@completeActiveOffersIf false

        // The nested campaign tied to this product; null when the campaign is not a Campaign or
        // has no nested entry for it.
        val nestedCampaign = (it.campaign as? Campaign)
                ?.nestedCampaigns
                ?.firstOrNull { it.productId == productId }

        val rewardOverLimit = nestedCampaign?.rewardOverAfterWatchLimit

        // A limit of null or 0 disables this rule; with a limit of 2 and the nested campaign's
        // activation counter at 2, the offer completes.
        val rewardOverAfterCountLimitReached = nestedCampaign != null &&
                rewardOverLimit != null &&
                rewardOverLimit > 0 &&
                rewardOverLimit <= campaignsTracker.nestedCampaignCounter.getValue(
                        nestedCampaign.name,
                        NestedCounterType.ACTIVATION
                )

        val stopReward = lto.ltoContext.stopRewardAfterWatchingCount
        // Counts grants within the current activation, e.g. stopReward 3 and three grants since
        // launch completes the offer.
        val rewardCountLimitReached = stopReward != null &&
                stopReward > 0 &&
                prefs.getRewardGrantsPerActivation(lto.offerName) >= stopReward

        // Completes when the campaign no longer fits the reward-grant limits tracked by
        // rewardsGrantedCounter.
        val rewardOnInterstitialInterval = !lto.fitsRewardsGrantLimits(
                campaignsTracker.rewardsGrantedCounter
        )

        return@completeActiveOffersIf rewardCountLimitReached ||
                rewardOnInterstitialInterval ||
                rewardOverAfterCountLimitReached
    }

    /**
     * Only bonus campaigns can end this way, and only for one of their own products.
     */
    fun onBonusGranted(productId: String) = completeActiveOffersIf {
        val lto = it.campaign ?: return@completeActiveOffersIf false

        return@completeActiveOffersIf lto is LtoBonusCampaign && lto.getProductIds()
                .contains(productId)
    }

    /**
     * Completes promo offers whose destination is an app once the package with that name is
     * installed; other offers are skipped.
     */
    fun onNewPackageInstall(packageName: String) = completeActiveOffersIf {
        val promoApp = (it.campaign as? LtoPromoCampaign)?.destination as? PromoApp ?: return@completeActiveOffersIf false
        return@completeActiveOffersIf promoApp.packageName == packageName
    }

    /**
     * Checks run in this order and the first failure logs and returns false before any counter or
     * list changes; only after every check passes are period counters reset and the offer started.
     * ParseException can come from the period limit's time values.
     */
    @Throws(ParseException::class)
    fun launchCampaign(campaign: ILtoCampaign, trigger: Trigger): Boolean {
        Logger.log("LTO launch check.")
        val isPriority = trigger.isPriorityLaunch ?: false
        val spot = findSpot(campaign, isPriority)

        if (spot == null) {
            Logger.log("LTO launch canceled: no available spots.")
            return false
        }

        // Offers in the target spot are ignored here, so a priority launch can replace an offer of
        // the same tag in that spot.
        if (hasSameActiveOffer(campaign.ltoContext.tag.name, spot)) {
            Logger.log("LTO launch canceled: has active offer same type:${campaign.ltoContext.tag.name}")
            return false
        }

        if (!getHasSuitableLaunchTime(campaign)) {
            Logger.log("LTO launch canceled: invalid lto launch time.")
            return false
        }

        if (!isConformActivationLimits(campaign)) {
            Logger.log("LTO launch canceled: on activation limit.")
            return false
        }

        if (!isConformAppVersionLimits(campaign, appVersion)) {
            Logger.log("LTO launch canceled: on app version limits. current=$appVersion")
            return false
        }

        if (!isActivationIntervalExpired(campaign)) {
            Logger.log("LTO launch canceled: on activation interval.")
            return false
        }

        if (!isConformActivationPeriod(campaign)) {
            Logger.log("LTO launch canceled: outside activation period.")
            return false
        }

        if (!isConformActivationsPerPeriodLimit(campaign)) {
            Logger.log("LTO launch canceled: on activations limit per period.")
            return false
        }

        // Runs after the period-limit check and before createNewOffer increments counters, so a
        // stale period count is cleared and the new activation becomes the first of the new
        // period.
        checkActivationPeriod(campaign, trigger)

        if (isPriority) {
            startPriorityLto(campaign, spot, trigger)
        } else {
            startLto(campaign, spot, trigger)
        }

        return true
    }

    /**
     * Preloads the portrait image or the playable page; campaigns without a creative, or with
     * another creative type, are left alone.
     */
    fun cacheCreative(campaign: Campaign) {
        when (val creative = (campaign as? ICampaignWithCreative)?.creative) {
            is ImageCreative -> context.preloadImage(creative.portrait)
            is PlayableCreative -> context.preloadWebPage(creative.url)
            else -> Unit
        }
    }

    private fun restoreState() {
        Logger.log("LTO restoreState()")
        handleRestoredState(storage.loadActiveOffers())
    }

    private fun handleRestoredState(savedState: List<LtoInfo>) {
        // An offer counts as finished once its end time is already in the past.
        val isCompleted = { info: LtoInfo -> info.endTimeMillis < System.currentTimeMillis() }

        // Only Campaign instances can be dropped for not being relevant; other campaign types are
        // kept by this rule.
        val releasePredicate = releasePredicate@{ info: LtoInfo ->
            val campaign = info.campaign as? Campaign ?: return@releasePredicate false
            !campaign.isRelevant(context)
        }

        // An offer without an app version limit is never dropped by this rule.
        val versionPredicate = versionPredicate@{ info: LtoInfo ->
            val limit = info.campaign?.ltoContext?.appVersionLimit

            if (limit != null) {
                return@versionPredicate !isConform(limit, appVersion)
            }

            return@versionPredicate false
        }

        // A restored offer is dropped as soon as any of these predicates matches it
        val completePredicates =
                listOf(
                        isCompleted,
                        subsStatusCompletePredicate,
                        inAppStatusCompletePredicate,
                        payingStatusCompletePredicate,
                        authStatusCompletePredicate,
                        purchaseCompletePredicate,
                        releasePredicate,
                        versionPredicate
                )
        val completedOffers = savedState.filter { item ->
            completePredicates.any { it(item) }
        }

        // List minus removes every saved entry equal to a completed one, leaving only offers that
        // match no predicate.
        val validOffers = savedState - completedOffers
        // The in-memory list is replaced wholesale by the restored valid offers before anything is
        // emitted.
        activeOffers.clear()
        activeOffers.addAll(validOffers)
        updatedActiveOffersSubject.onNext(activeOffers)

        // scheduleCompletion cancels earlier callbacks for the same name first, so repeated
        // foreground restores do not stack timers.
        activeOffers.forEach { scheduleCompletion(it) }

        // Completion events follow the publication of the new list, and storage is rewritten only
        // when something was dropped.
        if (completedOffers.isNotEmpty()) {
            completedOffers.forEach { onOfferCompleted(it) }
            backupState(activeOffers)
        }
    }

    /**
     * The live list is passed in, so the saved content is whatever the list holds when the io
     * thread runs the save.
     */
    private fun backupState(state: List<LtoInfo>) {
        Logger.log("LTO backupState() items=${state.joinToString { it.campaignName }}")
        Single
                .fromCallable { storage.saveOffers(state) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }


    /**
     * Clears stale period counters: the offer's counter when its last activation predates the
     * current period start, and the trigger's counter once its activation period has elapsed.
     */
    @Throws(ParseException::class)
    private fun checkActivationPeriod(campaign: ILtoCampaign, trigger: Trigger) {
        val activationStartTime = campaign.ltoContext.periodLimit?.getStartTimeMillis()
        val lastActivationTime = prefs.getLastActivationTime(campaign.offerName)

        if (lastActivationTime > 0) {
            if (activationStartTime != null && lastActivationTime < activationStartTime) {
                activationsCounter.reset(ActivationCounterType.PERIOD, campaign.offerName)
            }
        }

        val triggerKey = keyCampaignWithTrigger(campaign.offerName, trigger.id)

        val lastTriggerActivation = prefs.getLastActivationTime(triggerKey)

        val triggerPeriod = trigger.activationPeriodInMinutes
            ?.let { TimeUnit.MINUTES.toMillis(it) }

        if (lastTriggerActivation > 0) {
            // E.g. a 60-minute trigger period first stamped at T: at T+61 min the counter is reset
            // and the time cleared, so createNewOffer stamps a new start.
            if (triggerPeriod != null && System.currentTimeMillis() > lastTriggerActivation + triggerPeriod) {
                activationsCounter.reset(ActivationCounterType.PERIOD, triggerKey)
                prefs.setLastActivationTime(triggerKey, 0)
            }
        }
    }

    @Throws(ParseException::class)
    private fun startLto(lto: ILtoCampaign, spot: Spot, trigger: Trigger) {
        Logger.log("LTO startLto() offer=${lto.offerName}")
        createNewOffer(lto, spot, trigger, false)
        updatedActiveOffersSubject.onNext(activeOffers)
        backupState(activeOffers)
    }

    /**
     * Evicts whatever offer holds the chosen spot, then adds the new one; the evicted offer's
     * completion is emitted only after the updated list is published.
     */
    @Throws(ParseException::class)
    private fun startPriorityLto(lto: ILtoCampaign, spot: Spot, trigger: Trigger) {
        Logger.log("LTO startPriorityLto() offer=${lto.offerName}")
        val completed = activeOffers.firstOrNull { it.spot == spot.name }

        if (completed != null) {
            Logger.log("LTO complete offer by priority started: completedOffer=${completed.campaignName}")
            removeActiveOffer(completed.campaignName)
        }

        createNewOffer(lto, spot, trigger, true)
        updatedActiveOffersSubject.onNext(activeOffers)

        if (completed != null) {
            onOfferCompleted(completed)
        }

        backupState(activeOffers)
    }

    @Throws(ParseException::class)
    private fun createNewOffer(
            lto: ILtoCampaign,
            spot: Spot,
            trigger: Trigger,
            hasPriority: Boolean
    ) {
        // Resets per-activation counters so impression and reward limits count only from this
        // launch.
        prefs.resetCountersPerActivation(lto.offerName)
        val timestamp = System.currentTimeMillis()
        prefs.setLastActivationTime(lto.offerName, timestamp)
        activationsCounter.incrementAll(lto.offerName)

        val triggerKey = keyCampaignWithTrigger(lto.offerName, trigger.id)
        activationsCounter.incrementAll(triggerKey)

        // The trigger time is stamped only when cleared, so the trigger period is measured from
        // the first activation in it, not the latest.
        if (prefs.getLastActivationTime(triggerKey) == 0L) {
            prefs.setLastActivationTime(triggerKey, timestamp)
        }

        val localImagePath = defaultContent.firstOrNull { it.name == spot.name }?.filename

        val newInfo = LtoInfo(
                lto.offerName,
                spot.name,
                localImagePath,
                timestamp,
                lto,
                calculateOfferEndTime(lto, timestamp),
                hasPriority
        )

        // Adding the offer marks its spot as occupied for later findSpot calls.
        activeOffers.add(newInfo)

        scheduleCompletion(newInfo)
    }

    private fun completeLto(offer: LtoInfo) {
        Logger.log("LTO completeLto() offer=${offer.campaignName}")

        // Completion effects run only if the offer was still active, so a timer firing after an
        // event already completed it does nothing.
        if (removeActiveOffer(offer.campaignName)) {
            updatedActiveOffersSubject.onNext(activeOffers)
            backupState(activeOffers)
            onOfferCompleted(offer)
        }
    }

    private fun removeActiveOffer(offerName: String): Boolean {
        return activeOffers.removeAll { it.campaignName == offerName }
    }

    /**
     * Cancels the pending timer, resets nested campaigns' activation counters and this offer's
     * per-activation counters, then records the completion time.
     */
    private fun onOfferCompleted(offer: LtoInfo) {
        Logger.log("LTO onOfferCompleted() offer=${offer.campaignName}")
        completeHandler.removeCallbacksAndMessages(offer.campaignName)

        (offer.campaign as? Campaign)?.nestedCampaigns
                ?.forEach { campaignsTracker.resetActivationCounters(it.name) }

        prefs.resetCountersPerActivation(offer.campaignName)

        // Clamped to the end time: an offer ending at 10:00 but processed at restore at 12:00 is
        // recorded as completed at 10:00, so the activation delay counts from 10:00.
        val completeTime = min(System.currentTimeMillis(), offer.endTimeMillis)
        prefs.setLastCompletionTime(offer.campaignName, completeTime)

        completeOfferSubject.onNext(offer)
    }

    private fun scheduleCompletion(info: LtoInfo) {
        completeHandler.removeCallbacksAndMessages(info.campaignName)

        // Negative when the end time has passed; Handler treats a negative delay as zero, so
        // completion runs on the next main-loop pass.
        val delay = info.endTimeMillis - System.currentTimeMillis()
        HandlerCompat.postDelayed(completeHandler, { completeLto(info) }, info.campaignName, delay)
    }

    /**
     * Tries the campaign's own spot order against configured spots not held by any offer; e.g.
     * spots [A,B], A occupied, campaign lists [A,B] gives B.
     */
    private fun findSpot(lto: ILtoCampaign, priority: Boolean): Spot? {
        val occupied = activeOffers.map { it.spot }.toSet()
        val spots = (spots - occupied).toSet()

        val firstFree = lto.ltoContext.spots.firstOrNull { spots.contains(it.name) }

        // A priority launch with no free spot may take a spot held by a non-priority offer; spots
        // held by priority offers stay off limits.
        if (priority && firstFree == null) {
            val occupied = activeOffers.filter { it.hasPriority == true }.map { it.spot }.toSet()
            val spots = (this.spots - occupied).toSet()

            return lto.ltoContext.spots.firstOrNull { spots.contains(it.name) }
        }

        return firstFree
    }

    private fun completeActiveOffersIf(predicate: (LtoInfo) -> Boolean) {
        // Filtering first gives a separate list, so completeLto can remove offers from
        // activeOffers while this loop runs.
        val completed = activeOffers.filter(predicate)

        completed.forEach {
            completeLto(it)
        }
    }

    /**
     * Limits are in epoch seconds and compared strictly; a null limit leaves that side open.
     */
    private fun getHasSuitableLaunchTime(campaign: ILtoCampaign): Boolean {
        val timeNow = System.currentTimeMillis() / 1000

        val isStarted = campaign.ltoContext.startTimeLimitSec
            ?.let { it < timeNow }
            ?: true

        val isNotEnded = campaign.ltoContext.endTimeLimitSec
            ?.let { it > timeNow }
            ?: true

        val isNotForceFinished = campaign.ltoContext.forcedFinishTimeSec
            ?.let { it > timeNow }
            ?: true

        return isStarted && isNotEnded && isNotForceFinished
    }

    /**
     * Limits are exclusive of the count: activationLimit 5 with 5 recorded global activations
     * blocks the launch.
     */
    private fun isConformActivationLimits(campaign: ILtoCampaign): Boolean {
        val overall = campaign.ltoContext.activationLimit
            ?.let { it > activationsCounter.getValue(campaign.offerName, ActivationCounterType.GLOBAL) }
            ?: true

        val daily = campaign.ltoContext.dailyActivationLimit
            ?.let { it > activationsCounter.getValue(campaign.offerName, ActivationCounterType.DAILY) }
            ?: true

        return overall && daily
    }

    private fun isConformAppVersionLimits(campaign: ILtoCampaign, version: VersionNumber): Boolean {
        return campaign.ltoContext.appVersionLimit
            ?.let { isConform(it, version) }
            ?: true
    }

    private fun isActivationIntervalExpired(campaign: ILtoCampaign): Boolean {
        val lastCompletion = prefs.getLastCompletionTime(campaign.offerName)
        // Time since the last recorded completion in milliseconds must exceed activationDelay.
        return (System.currentTimeMillis() - lastCompletion) > campaign.ltoContext.activationDelay
    }

    @Throws(ParseException::class)
    private fun isConformActivationPeriod(campaign: ILtoCampaign): Boolean {
        val period = campaign.ltoContext.periodLimit ?: return true
        val time = System.currentTimeMillis()

        // Both period bounds are excluded, so a launch exactly at the start or end time is
        // rejected.
        return !(time <= period.getStartTimeMillis() || time >= period.getEndTimeMillis())
    }

    @Throws(ParseException::class)
    private fun isConformActivationsPerPeriodLimit(campaign: ILtoCampaign): Boolean {
        val period = campaign.ltoContext.periodLimit ?: return true
        val limit = period.activationLimit ?: return true

        val lastActivation = prefs.getLastActivationTime(campaign.offerName)

        // Activations before the period start belong to an earlier period, so the stored period
        // count is not checked against the limit.
        if (lastActivation < period.getStartTimeMillis()) return true

        return activationsCounter.getValue(
                campaign.offerName,
                ActivationCounterType.PERIOD
        ) < limit
    }

    /**
     * True when an offer with the same tag is active in any spot other than the target.
     */
    private fun hasSameActiveOffer(tag: String, targetSpot: Spot): Boolean {
        return activeOffers
                .filter { it.spot != targetSpot.name }
                .any { it.campaign?.ltoContext?.tag?.name == tag }
    }

    /**
     * A missing bound is open on that side; both bounds must hold.
     */
    private fun isConform(limit: VersionLimit, currentVersion: VersionNumber): Boolean {
        val from = limit.versionFrom?.let { currentVersion.isAtLeast(it) } ?: true
        val to = limit.versionTo?.let { currentVersion.isNotMore(it) } ?: true

        return from && to
    }

    @Throws(ParseException::class)
    private fun calculateOfferEndTime(campaign: ILtoCampaign, start: Long): Long {
        // Duration is added in milliseconds and the forced finish time is converted from seconds,
        // e.g. start 1,000,000 plus duration 3,600,000 gives 4,600,000, then forcedFinishTimeSec
        // 2,000 cuts it to 2,000,000.
        var time = start + campaign.ltoContext.duration
        time = campaign.ltoContext.forcedFinishTimeSec?.let { min(time, it * 1000) } ?: time

        val periodLimit = campaign.ltoContext.periodLimit

        // With forceStop the offer also ends no later than the activation period's end.
        return if (periodLimit != null && periodLimit.forceStop) {
            min(time, periodLimit.getEndTimeMillis())
        } else {
            time
        }
    }

    /**
     * Campaigns without products give an empty set, so product-based completions never match them.
     */
    private fun ILtoCampaign.getProductIds(): Set<String> =
            (this as? ICampaignWithProducts)?.products?.map { it.productId }?.toSet()
                    ?: emptySet()
}
