/*
 * Collects analytics events in memory, grouped by event model name, copies them to disk, and
 * uploads each model's batch to the server. Every track call appends an event and then calls
 * performSync, which saves the map once the stored backlog has loaded and, after setup, fetches a
 * token and uploads. An upload round sends one request per model. Each model name stays in
 * uploadingModels until its request finishes, and a new round cannot start while any name remains.
 * A successful response removes the sent events and syncs again; an invalid-token HTTP error asks
 * for a new token and retries. At construction, any session that SessionFailObserver still holds
 * is reported as a start/end event.
 */
package com.obnenor.gandalf.analytics

import android.content.Context
import com.obnenor.gandalf.analytics.events.AdsImpressionEvent
import com.obnenor.gandalf.analytics.events.ApplovinImpressionData
import com.obnenor.gandalf.analytics.events.CampaignImpressionEvent
import com.obnenor.gandalf.analytics.events.CustomSessionEvent
import com.obnenor.gandalf.analytics.events.EventsMap
import com.obnenor.gandalf.analytics.events.FirebaseMappingEvent
import com.obnenor.gandalf.analytics.events.ImpressionData
import com.obnenor.gandalf.analytics.events.ImpressionFailEvent
import com.obnenor.gandalf.analytics.events.InvalidNativeElementEvent
import com.obnenor.gandalf.analytics.events.MailingStatusMappingEvent
import com.obnenor.gandalf.analytics.events.ProductPurchaseEvent
import com.obnenor.gandalf.analytics.events.SimpleAnalyticsEvent
import com.obnenor.gandalf.analytics.events.StartEndSessionEvent
import com.obnenor.gandalf.analytics.events.TrackInstallEvent
import com.obnenor.gandalf.analytics.events.TransactionEvent
import com.obnenor.gandalf.analytics.model.BonusInfo
import com.obnenor.gandalf.analytics.model.LevelStateInfo
import com.obnenor.gandalf.analytics.model.ProductInfo
import com.obnenor.gandalf.analytics.model.PurchaseInfo
import com.obnenor.gandalf.analytics.model.Transaction
import com.obnenor.gandalf.analytics.session.SessionFailObserver
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.network.AuthorizationManager
import com.obnenor.gandalf.network.NetworkClient
import com.obnenor.gandalf.network.storeRequestPayload
import com.obnenor.gandalf.network.model.ErrorResponse
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.StoreResponse
import com.obnenor.gandalf.network.model.invalidTokenError
import com.obnenor.gandalf.session.SessionStateOwner
import com.obnenor.gandalf.session.onSessionStart
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.obnenor.gandalf.utils.extensions.toFloatingMillis
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.HttpException

internal class AnalyticsTracker(
    private val context: Context,
    client: NetworkClient,
    private val authManager: AuthorizationManager,
    private val storage: AnalyticsStorage,
) {
    /**
     * Enum of events that aren't related to any campaign
     */
    enum class SimpleEvent(val key: String) {
        APP_LAUNCH("AppLaunch"),
        INVALID_NATIVE_ELEMENT("InvalidNativeElement"),
        SESSION_EVENT("SessionEvent"),
        SESSION_START_END("StartEndSession"),
        TRACK_INSTALL("TrackInstalls"),
        TRANSACTION("Transaction"),
        FIREBASE_MAPPING("FirebaseMapping"),
        MAILING_STATUS_MAPPING("MailingListStatusesMapping"),
    }

    /**
     * Event with specific name and campaign data
     */
    enum class CampaignEvent(val key: String) {
        IMPRESSION("Impression"),
        ADS_IMPRESSION("AdsImpression"),
        APPLOVIN_ADS_IMPRESSION(("ApplovinAdsImpression")),
        IMPRESSION_FAIL("ImpressionFail"),
        TRIAL_ACTIVATION("TrialActivation"),
        PAID_SUBSCRIPTION_ACTIVATION("PaidSubscriptionActivation"),
        IN_APP("inApps"),
        CLICK("Click"),
        ADS_CLICK("AdsClick")
    }

    /**
     * Mutable so the client can be replaced; postEvents reads it at each request, so a new client
     * is used from the next upload on.
     */
    var client: NetworkClient = client

    /**
     * Becomes true only after the stored backlog has been merged in. Until then storeUnsentEvents
     * saves nothing, so a partly filled map cannot overwrite the file before loading finishes.
     */
    private var isInitialized: Boolean = false

    /**
     * Guards setup against running twice and gates uploads in performSync. Before setup, events
     * are only stored and never sent.
     */
    private var isSetup: Boolean = false

    /**
     * Set in onForeground and used as the open time of the session end event in onBackground. It
     * stays 0.0 if the app goes to the background without a foreground call first.
     */
    private var openTimestampMillis = 0.0

    /**
     * Dictionary with real time unsent events, grouped by event model name.
     */
    @Volatile
    private var unsentEvents = EventsMap()

    /**
     * Identifies analytics models that are currently uploaded to server
     */
    @Volatile
    private var uploadingModels = CopyOnWriteArrayList<String>()

    /**
     * Save the certain state of subscription and in app purchases
     */
    var subscriptionStatus: SubscriptionState = SubscriptionState.INACTIVE
    /**
     * Both statuses are read when an event is built and copied into its payload, so changing them
     * affects only events tracked later.
     */
    var inAppStatus: InAppStatus = InAppStatus.NEVER_PURCHASED

    /**
     * Captures the state of the current levels
     */
    val levelState: LevelStateInfo = LevelStateInfo.emptyState()

    /**
     * Current session's UUID
     */
    private var sessionId: String = ""

    /**
     * Lazy, but it is first used during construction by checkFailedSession, so it is created
     * together with the tracker.
     */
    private val sessionObserver: SessionFailObserver by lazy {
        SessionFailObserver(
            context
        )
    }

    /**
     * initWithStorage only starts an asynchronous load. A failed-session event appended by
     * checkFailedSession goes into the in-memory map, is not saved (isInitialized is still false)
     * and is not uploaded (isSetup is still false). The loaded events are later appended into that
     * same map instead of replacing it.
     */
    init {
        initWithStorage()
        checkFailedSession()
    }

    /**
     * Start session tracking and sync pending events.
     */
    fun setup() {
        // Later calls return at once, so the session-start listener is registered only once.
        if (isSetup) return
        isSetup = true
        // Subscribe to session events
        SessionStateOwner.onSessionStart(this::onSessionStart)

        // Sends whatever was collected before setup, including any failed-session event recorded
        // at construction.
        performSync()
    }

    /**
     * Lifecycle event on app enter foreground
     */
    fun onForeground() {
        // The tracker keeps its own open time for the end event, while the observer gets
        // wall-clock milliseconds for its own record.
        openTimestampMillis = currentTimeIntervalMillis
        sessionObserver.onForeground(System.currentTimeMillis())
    }

    /**
     * Lifecycle event on app enter background
     */
    fun onBackground() {
        // Each background transition produces a start/end event for the current sessionId,
        // spanning the last foreground time to now.
        trackSessionEndEvent(
            StartEndSessionEvent(
                sessionId,
                openTimestampMillis,
                currentTimeIntervalMillis
            )
        )
        sessionObserver.onBackground()
    }

    /**
     * Clear all tracker's state
     */
    fun reset() {
        // Only the storage is reset. The in-memory map, uploadingModels and flags in this class
        // stay as they are, so the next performSync can write the map back.
        storage.reset()
    }

    /**
     * Track custom session event
     */
    fun trackCustomSessionEvent(eventName: String, params: Map<String, Any>? = null) {
        // The event takes the current sessionId, the statuses and levelState at this moment.
        val event = CustomSessionEvent.create(
            eventName,
            sessionId,
            subscriptionStatus,
            inAppStatus,
            params,
            levelState
        )
        unsentEvents.append(SimpleEvent.SESSION_EVENT.key, event)
        performSync()
        // Marks session activity on the observer after the event is queued.
        sessionObserver.onSessionEvent()
    }

    /**
     * Track native component error
     */
    fun trackInvalidNativeElement(name: String, params: Set<String>?) {
        // A null params set stays null instead of becoming an empty list.
        val event = InvalidNativeElementEvent(name, params?.toList())
        unsentEvents.append(SimpleEvent.INVALID_NATIVE_ELEMENT.key, event)
        performSync()
    }

    /**
     * Track installed apps event
     */
    fun trackAppInstallEvent(apps: Set<String>) {
        val event = TrackInstallEvent(apps)
        unsentEvents.append(SimpleEvent.TRACK_INSTALL.key, event)
        performSync()
    }

    /**
     * Track custom transaction event
     */
    fun trackTransaction(
        transaction: Transaction,
        bonuses: List<BonusInfo>,
        sessionNumber: Int,
        product: ProductInfo? = null,
        impression: Impression? = null
    ) {
        // One TransactionEvent is created per bonus, all under the Transaction key; for example, 3
        // bonuses give 3 events. An empty bonus list appends nothing, but sync and session
        // activity still happen.
        unsentEvents.append(
            SimpleEvent.TRANSACTION.key,
            *bonuses.map {
                TransactionEvent.create(
                    transaction, it, sessionNumber, impression, product,
                    subscriptionStatus, inAppStatus, levelState
                )
            }.toTypedArray()
        )
        performSync()
        sessionObserver.onSessionEvent()
    }

    /**
     * Send Firebase app instance id to server to bind with specific device id
     */
    fun trackFirebaseMappingEvent(appInstanceId: String) {
        unsentEvents.append(
            SimpleEvent.FIREBASE_MAPPING.key,
            FirebaseMappingEvent(appInstanceId)
        )
        performSync()
    }

    /**
     * Send mailing status [email] mapping
     */
    fun trackMailingStatusMappingEvent(email: String) {
        unsentEvents.append(
            SimpleEvent.MAILING_STATUS_MAPPING.key,
            MailingStatusMappingEvent(email)
        )
        performSync()
    }

    /**
     * Track campaign event, that has specific name and data
     */
    fun track(event: CampaignEvent, impression: Impression, data: Map<String, Any>? = null) {
        when (event) {
            CampaignEvent.ADS_IMPRESSION, CampaignEvent.APPLOVIN_ADS_IMPRESSION ->
                trackAdsEvent(event, impression, data)
            // Purchase events expect a PurchaseInfo in data under
            // ProductPurchaseEvent.PURCHASE_INFO.
            CampaignEvent.TRIAL_ACTIVATION, CampaignEvent.PAID_SUBSCRIPTION_ACTIVATION, CampaignEvent.IN_APP ->
                trackPurchaseEvent(event, impression, data?.get(ProductPurchaseEvent.PURCHASE_INFO) as PurchaseInfo)
            CampaignEvent.IMPRESSION_FAIL -> {
                trackFailEvent(
                    event,
                    impression,
                    data?.get(ImpressionFailEvent.FAIL_REASON).let { it as? String } ?: "Unknown"
                )
            }
            else -> trackCommonEvent(event, impression)
        }

        // Runs for every campaign event, whichever branch handled it.
        sessionObserver.onSessionEvent()
    }

    /**
     * Track ads impression event.
     */
    private fun trackAdsEvent(
        event: CampaignEvent,
        impression: Impression,
        data: Map<String, Any>? = null
    ) {
        // Both ad events use the same factory and differ only in how data is parsed. Null data
        // gives null impression data. Any other event returns here, appending nothing and skipping
        // sync.
        val eventPayload = when (event) {
            CampaignEvent.ADS_IMPRESSION -> AdsImpressionEvent.create(
                impression,
                data?.let { ImpressionData.createFromMap(it) },
                subscriptionStatus.stringValue,
                inAppStatus.stringValue,
                levelState
            )
            CampaignEvent.APPLOVIN_ADS_IMPRESSION -> AdsImpressionEvent.create(
                impression,
                data?.let { ApplovinImpressionData.createFromMap(it) },
                subscriptionStatus.stringValue,
                inAppStatus.stringValue,
                levelState
            )
            else -> return
        }
        unsentEvents.append(event.key, eventPayload)
        performSync()
    }

    /**
     * Check out if any session has remained.
     */
    private fun checkFailedSession() {
        val sessionId = sessionObserver.sessionId
        val sessionOpenTimestamp = sessionObserver.sessionOpenTimestamp
        val sessionLastActivityTimestamp = sessionObserver.sessionLastActivityTimestamp

        Logger.log("checkFailedSession() session=$sessionId openTime=$sessionOpenTimestamp closeTime=$sessionLastActivityTimestamp")
        // Nothing is reported unless the observer holds a session id and both timestamps are
        // positive.
        if (sessionId == null || sessionOpenTimestamp <= 0 || sessionLastActivityTimestamp <= 0) {
            return
        }

        // The observer's timestamps are converted with toFloatingMillis to the Double form used by
        // live start/end events.
        val session = StartEndSessionEvent(
            sessionId = sessionId,
            openTimestamp = sessionOpenTimestamp.toFloatingMillis,
            closeTimestamp = sessionLastActivityTimestamp.toFloatingMillis
        )
        trackSessionEndEvent(session)
    }

    /**
     * The file is read on the io scheduler, and the merge and flag change run on the main thread.
     */
    private fun initWithStorage() {
        // Get unsent analytics from persistent storage
        Single.fromCallable { storage.loadUnsentEvent() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { events ->
                    unsentEvents.appendAllEvents(events)
                    isInitialized = true
                }
            )
    }

    /**
     * Lifecycle event on session start
     */
    private fun onSessionStart() {
        // Each session start gets a new UUID, so the app launch and session start events below
        // carry it. The observer receives the id only after both events are queued.
        sessionId = UUID.randomUUID().toString()
        trackAppLaunch()
        trackCustomSessionEvent(CustomSessionEvent.EVENT_SESSION_START)
        sessionObserver.onSessionStarted(sessionId)
    }

    private fun trackAppLaunch() {
        val eventPayload =
            SimpleAnalyticsEvent(subscriptionStatus.stringValue, inAppStatus.stringValue)
        unsentEvents.append(SimpleEvent.APP_LAUNCH.key, eventPayload)
        performSync()
    }

    private fun trackCommonEvent(event: CampaignEvent, impression: Impression) {
        val eventPayload = CampaignImpressionEvent.create(
            impression,
            subscriptionStatus.stringValue,
            inAppStatus.stringValue,
            levelState
        )
        unsentEvents.append(event.key, eventPayload)
        performSync()
    }

    private fun trackPurchaseEvent(
        event: CampaignEvent,
        impression: Impression,
        purchase: PurchaseInfo
    ) {
        val eventPayload = ProductPurchaseEvent.create(
            impression,
            purchase,
            subscriptionStatus.stringValue,
            inAppStatus.stringValue,
            levelState
        )
        unsentEvents.append(event.key, eventPayload)
        performSync()
    }

    private fun trackFailEvent(event: CampaignEvent, impression: Impression, reason: String) {
        val eventPayload = ImpressionFailEvent.create(
            impression,
            reason,
            subscriptionStatus.stringValue,
            inAppStatus.stringValue,
            levelState
        )
        unsentEvents.append(event.key, eventPayload)
        performSync()
    }

    private fun trackSessionEndEvent(event: StartEndSessionEvent) {
        unsentEvents.append(SimpleEvent.SESSION_START_END.key, event)
        performSync()
    }

    /**
     * Sync analytics events with server. Events will be stored for later sync
     * if device is offline or sync process is currently uploading to server
     */
    private fun performSync() {
        // Saving always comes first, even before setup, so queued events survive a restart. An
        // upload is attempted only after setup.
        storeUnsentEvents()
        if (isSetup) {
            authManager.fetchAuthorizationToken { tokenRes ->
                if (tokenRes.isSuccess) {
                    // A successful token result is taken to hold a non-null token.
                    uploadEvents(tokenRes.getOrNull()!!)
                } else {
                    Logger.logError(
                        "Failed to fetch authorization token.",
                        tokenRes.exceptionOrNull()
                    )
                }
            }
        }
    }

    /**
     * Backup analytics events to persistent storage
     */
    private fun storeUnsentEvents() {
        if (!isInitialized) return
        Single.fromCallable { storage.save(unsentEvents) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * Upload unsent analytics to server in multiple requests, one for each event model.
     */

    @Synchronized
    private fun uploadEvents(token: String) {
        // Returns if there is nothing to send or any request of the previous round is still in
        // flight. Events added meanwhile wait for the next performSync, which each success
        // triggers.
        if (!unsentEvents.hasEvents || uploadingModels.isNotEmpty()) return
        // Captures the model names present now; only these are sent in this round.
        uploadingModels = CopyOnWriteArrayList(unsentEvents.getEventModels())

        // One request per model, each carrying all events currently queued for it.
        uploadingModels.forEach { model ->
            unsentEvents.eventsByModel(model)?.let { events ->
                postEvents(token, model, events)
            }
        }
    }

    private fun postEvents(token: String, model: String, objects: List<Any>) {
        val payload = storeRequestPayload(model, objects)
        // Results arrive on the main thread. Both outcomes drop the model from uploadingModels
        // first, so a later round can start once every request has ended.
        client.store(token, payload)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { uploadingModels.removeAll { it == model }; onTrackSucceded(it, model, objects) },
                { uploadingModels.removeAll { it == model }; onTrackFailed(payload, token, it) }
            )
    }

    private fun onTrackSucceded(response: StoreResponse, model: String, objects: List<Any>) {
        // Only the objects that were sent are removed, so events added to the same model during
        // the upload stay queued. The follow-up sync saves the smaller map and sends any
        // remainder. If success is false, the events stay until the next track call syncs.
        if (response.success) {
            // Remove analytics events that are uploaded successfully
            unsentEvents.remove(model, objects)
            performSync()
        }
    }

    private fun onTrackFailed(payload: JSONRPCPayload, token: String, error: Throwable) {
        // Non-HTTP failures, such as no connection, are only logged; the events remain queued for
        // a later sync.
        if (error !is HttpException) {
            Logger.logError("Failed to track events.", error)
            return
        }

        // Get the error if exists
        val errorBody = error.response()?.errorBody()?.string()

        // Check the failure reason
        errorBody?.let {
            val errorResponse = Gson().parseJsonString(it, ErrorResponse::class.java)
            // When the server reports an invalid token, the token is marked for reissue, and
            // performSync fetches a new one and uploads again.
            if (errorResponse != null && errorResponse.invalidTokenError) {
                authManager.shouldReissueToken(token)
                performSync()
                return
            }
        }

        // Any other HTTP error is logged with its body and the request payload, and the events
        // remain queued.
        Logger.logError("Failed to store events. Error: $errorBody. Request payload: ${Gson().toJson(payload)}")
    }
}

/**
 * Only plain impressions report that child campaigns should also be tracked.
 */
internal val AnalyticsTracker.CampaignEvent.shouldTrackChildCampaigns: Boolean
    get() = when (this) {
        AnalyticsTracker.CampaignEvent.IMPRESSION -> true
        else -> false
    }
