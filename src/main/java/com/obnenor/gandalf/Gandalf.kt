/*
 * Acts as the single entry point that wires campaign loading, campaign selection, limited-time
 * offers, features, content and analytics around one shared CampaignsTracker, GeneralStorage and
 * LimitsHolder. The constructor builds the network-backed parts, applies the persisted context and
 * then the bundled asset context, and marks the client initialized. Each later remote context from
 * CampaignsLoader replaces that state on an IO thread. Status properties push each new value to
 * the providers and persist it. Tracking calls look up the last campaign request recorded for a
 * campaign type, rebuild its impression and send it to AnalyticsTracker. initialSetup must be
 * called once to start loading and sessions.
 */
package com.obnenor.gandalf

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.obnenor.gandalf.analytics.AnalyticsStorage
import com.obnenor.gandalf.analytics.AnalyticsTracker
import com.obnenor.gandalf.analytics.AnalyticsTracker.CampaignEvent
import com.obnenor.gandalf.analytics.shouldTrackChildCampaigns
import com.obnenor.gandalf.analytics.events.ImpressionFailEvent
import com.obnenor.gandalf.analytics.events.ProductPurchaseEvent
import com.obnenor.gandalf.analytics.model.BonusInfo
import com.obnenor.gandalf.analytics.model.ImpressionDataParam
import com.obnenor.gandalf.analytics.model.ProductInfo
import com.obnenor.gandalf.analytics.model.PurchaseInfo
import com.obnenor.gandalf.analytics.model.Transaction
import com.obnenor.gandalf.core.CampaignUpdateHandler
import com.obnenor.gandalf.core.CampaignsLoader
import com.obnenor.gandalf.core.CampaignsProvider
import com.obnenor.gandalf.core.CampaignsStorage
import com.obnenor.gandalf.core.CampaignsTracker
import com.obnenor.gandalf.core.ContentProvider
import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.core.LimitsHolder
import com.obnenor.gandalf.core.lto.LtoCampaignManager
import com.obnenor.gandalf.core.lto.LtoPrefsStorage
import com.obnenor.gandalf.counter.CounterStorage
import com.obnenor.gandalf.features.Features
import com.obnenor.gandalf.features.FeaturesProvider
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.CampaignInAppProduct
import com.obnenor.gandalf.model.CampaignSubscriptionProduct
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.model.ContentItem
import com.obnenor.gandalf.model.ContextSyncTime
import com.obnenor.gandalf.model.DefaultProduct
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.LtoInfo
import com.obnenor.gandalf.model.ProductType
import com.obnenor.gandalf.model.isAdsCampaign
import com.obnenor.gandalf.model.nestedCampaignType
import com.obnenor.gandalf.model.supportNestedAdsCampaigns
import com.obnenor.gandalf.model.toMillis
import com.obnenor.gandalf.model.updateWithName
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.MediaSource
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.config.User
import com.obnenor.gandalf.network.AuthorizationManager
import com.obnenor.gandalf.network.Environment
import com.obnenor.gandalf.network.NetworkClient
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.SessionStateOwner
import com.obnenor.gandalf.session.onBackground
import com.obnenor.gandalf.session.onForeground
import com.obnenor.gandalf.utils.ClientIdProvider
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.extensions.isAppInstalled
import com.obnenor.gandalf.utils.extensions.loadStringFromFile
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.obnenor.gandalf.utils.extensions.versionName
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.text.ParseException
import java.util.concurrent.atomic.AtomicBoolean

class Gandalf(
    private val androidApp: Application,
    private val applicationName: String,
    private val defaultConfig: String,
    private val userId: String? = null
) {

    /**
     * The getter reads GeneralStorage, so the backing field written below is never read back. The
     * setter compares against the stored value, so assigning the current environment does nothing.
     * A change gives authManager, analyticsTracker and campaignsLoader one shared new
     * NetworkClient, persists the value and drops the auth token.
     */
    var environment: Environment = Environment.PROD
        get() = generalStorage.environment
        set(value) {
            field = value
            if (generalStorage.environment == value) return
            val client = NetworkClient(value)
            authManager.client = client
            analyticsTracker.client = client
            campaignsLoader.client = client
            generalStorage.environment = value
            authManager.resetToken()
            // Before initialSetup no load is started here; initialSetup's own update() then uses
            // the new client.
            if (isSetup) {
                update()
            }
        }

    /**
     * Each assignment is copied to four components. Storage is written only when the string form
     * differs, so init() can re-assign the stored value without writing it again.
     */
    var subscriptionStatus: SubscriptionState = SubscriptionState.INACTIVE
        set(value) {
            field = value
            campaignProvider.subscriptionStatus = value
            analyticsTracker.subscriptionStatus = value
            ltoCampaignManager.subscriptionStatus = value
            featuresProvider.subscriptionStatus = value
            if (generalStorage.subscriptionState != value.stringValue) {
                generalStorage.subscriptionState = value.stringValue
            }
        }

    var inAppStatus: InAppStatus = InAppStatus.NEVER_PURCHASED
        /**
         * Only this class sets it: init() restores it, checkInAppStatusIsActual raises it, and
         * saveInAppPurchase marks it PURCHASED. Unlike subscriptionStatus, it is never lowered by
         * a purchase call.
         */
        private set(value) {
            field = value
            campaignProvider.inAppStatus = value
            analyticsTracker.inAppStatus = value
            ltoCampaignManager.inAppStatus = value
            featuresProvider.inAppStatus = value
            if (generalStorage.inAppStatus != value.stringValue) {
                generalStorage.inAppStatus = value.stringValue
            }
        }

    /**
     * Pushed to the campaign, LTO and features components but not to analyticsTracker, unlike the
     * two statuses above.
     */
    var authorizationStatus: AuthorizationStatus = AuthorizationStatus.UNKNOWN
        set(value) {
            field = value
            campaignProvider.authorizationStatus = value
            ltoCampaignManager.authorizationStatus = value
            featuresProvider.authorizationStatus = value
            if (generalStorage.authorizationStatus != value.stringValue) {
                generalStorage.authorizationStatus = value.stringValue
            }
        }

    var referrerId: String? = null
        set(value) {
            field = value
            campaignProvider.referrerId = value
            featuresProvider.referrerId = value
            if (generalStorage.referrerId != value) {
                generalStorage.referrerId = value
            }
        }

    /**
     * The initial true is not passed through the setter, so Logger.isEnabled keeps its own value
     * until this property is assigned.
     */
    var isLoggingEnabled: Boolean = true
        set(value) {
            field = value
            Logger.isEnabled = value
        }

    /**
     * The getter reads GeneralStorage. A changed value is persisted, handed to campaignsLoader and
     * followed by update() whether or not initialSetup has run.
     */
    var mediaSource: MediaSource = MediaSource()
        get() = generalStorage.mediaSource
        set(value) {
            field = value
            if (generalStorage.mediaSource == value) return
            generalStorage.mediaSource = value
            campaignsLoader.mediaSource = value
            update()
        }

    /**
     * Has no backing field. The mapping event is sent only when the id changes to a non-null
     * value; clearing it to null only updates storage.
     */
    var firebaseAppInstanceId: String?
        get() = generalStorage.firebaseInstanceId
        set(value) {
            if (generalStorage.firebaseInstanceId != value) {
                generalStorage.firebaseInstanceId = value
                value?.let { analyticsTracker.trackFirebaseMappingEvent(it) }
            }
        }

    private val generalStorage by lazy { GeneralStorage(androidApp, androidApp.versionName) }
    /**
     * Assigned in init(), which the constructor runs, so it is set by the time any public method
     * can be called.
     */
    internal lateinit var authManager: AuthorizationManager
        private set
    private lateinit var analyticsTracker: AnalyticsTracker
    private lateinit var campaignsLoader: CampaignsLoader
    private val limitsHolder by lazy { LimitsHolder(generalStorage) }
    /**
     * One tracker instance is shared by the provider, the LTO manager, the features provider and
     * the update handler, so counts recorded by any track call are seen by all of them.
     */
    private val campaignsTracker by lazy {
        CampaignsTracker(
            sessionCounter,
            generalStorage,
            LtoPrefsStorage(androidApp),
            CounterStorage(androidApp),
            limitsHolder
        )
    }
    private val campaignProvider by lazy {
        CampaignsProvider(
            androidApp,
            campaignsTracker,
            ltoCampaignManager,
            generalStorage,
            limitsHolder
        )
    }
    private val campaignsStorage by lazy { CampaignsStorage(androidApp) }
    /**
     * Gets its own LtoPrefsStorage instance, separate from the one given to campaignsTracker.
     */
    private val ltoCampaignManager by lazy {
        LtoCampaignManager(
            androidApp,
            campaignsTracker,
            LtoPrefsStorage(androidApp)
        )
    }
    private val contentProvider = ContentProvider()
    private val featuresProvider by lazy { FeaturesProvider(campaignsTracker, generalStorage) }
    private val sessionCounter by lazy { SessionCounter(generalStorage) }
    private val campaignUpdateHandler by lazy {
        CampaignUpdateHandler(
            campaignsTracker,
            ltoCampaignManager
        )
    }

    /**
     * Maps an event name to the parameter keys allowed for it; checkIsEventValid reads it.
     */
    private var nativeElements: Map<String, List<String>> = emptyMap()
    private var defaultProducts: List<DefaultProduct> = emptyList()
    private var trackedAppIds: Set<String> = emptySet()

    private lateinit var config: GandalfConfig
    /**
     * Emits once after each remote context is applied. As a PublishSubject it does not replay, so
     * subscribers that arrive later miss earlier loads.
     */
    private val configLoadedSubject = PublishSubject.create<Unit>()
    private val initializedFlag = AtomicBoolean(false)
    /**
     * A BehaviorSubject, so late subscribers to observeInitialized still get the signal, and
     * combineLatest in observeContextLoaded can use it as a gate.
     */
    private val initLocalContextEvent: Subject<Unit> = BehaviorSubject.create()
    /**
     * Stays null until the first remote context is applied in onContextLoaded.
     */
    private var contextSyncTime: ContextSyncTime? = null
    /**
     * Set by initialSetup; after that, environment changes trigger a reload.
     */
    private var isSetup = false

    private var packageAddedReceiver: BroadcastReceiver? = null

    fun getContextSyncTime(): ContextSyncTime? {
        return contextSyncTime
    }

    fun getTurnOffGeoIP(): Boolean {
        return generalStorage.turnOffGeoIP
    }

    /**
     * Returns early when storage already holds the value. Otherwise the flag is copied into
     * authManager.config, the token is reset and a reload starts, so the next request is
     * authorized with the new setting.
     */
    fun setTurnOffGeoIP(value: Boolean) {
        turnOffGeoIP = value
        if (generalStorage.turnOffGeoIP == value) return
        generalStorage.turnOffGeoIP = value
        authManager.config.turnOffGeoIP = value
        authManager.resetToken()
        update()
    }

    private var turnOffGeoIP = false

    /**
     * initializedFlag is set by initWithLocalContext during construction. When no context has
     * supplied limits, a default Limits() is returned.
     */
    fun getLimits(): Limits {
        check(isInitialized()) { "Can't access limits before client was not initialized." }
        return limitsHolder.getRawLimits() ?: Limits()
    }

    /**
     * Keeps only CONSUMABLE and NON_CONSUMABLE entries, so the `!!` below never sees a null type.
     * For example, products typed SUBSCRIPTION, CONSUMABLE and null yield one in-app product.
     */
    fun getInappProducts(): List<CampaignInAppProduct> {
        check(isInitialized()) { "Can't access products before client was not initialized." }
        return defaultProducts
            .filter { it.type == ProductType.CONSUMABLE || it.type == ProductType.NON_CONSUMABLE }
            .map { CampaignInAppProduct(it.productId, it.productContext, null, it.type!!) }
    }

    fun getSubscriptionProducts(): List<CampaignSubscriptionProduct> {
        check(isInitialized()) { "Can't access products before client was not initialized." }
        return defaultProducts
            .filter { it.type == ProductType.SUBSCRIPTION }
            .map { CampaignSubscriptionProduct(it.productId, it.productContext, null) }
    }

    fun getFeatures(): Features = featuresProvider

    /**
     * Reads the persisted context on every call. It is true once backupContext has saved a remote
     * context, including one saved in an earlier run, and false after either reset clears storage.
     */
    fun isConfigLoaded(): Boolean {
        return campaignsStorage.loadCampaignsContext() != null
    }

    /**
     * This is the constructor's userId when given, otherwise the id from ClientIdProvider.
     */
    fun getClientId(): String {
        return config.user.id
    }

    /**
     * Runs after the non-lazy fields above. checkInAppStatusIsActual must follow init(), because
     * init() overwrites inAppStatus with the stored value. Foreground and background callbacks are
     * registered last, once every component exists.
     */
    init {
        SessionStateOwner.init(androidApp)
        init()
        checkInAppStatusIsActual()
        SessionStateOwner.onForeground { onAppForeground() }
        SessionStateOwner.onBackground { onAppBackground() }
    }

    /**
     * Only raises the status. If tracked purchases exist while the stored status is not PURCHASED,
     * they win; otherwise the status is left as is.
     */
    private fun checkInAppStatusIsActual() {
        if (campaignsTracker.getPurchasedInAppProducts()
                .isNotEmpty() && inAppStatus != InAppStatus.PURCHASED
        ) {
            inAppStatus = InAppStatus.PURCHASED
        }
    }

    internal fun onAppForeground() {
        Logger.log("onAppForeground()")
        // A new package-added receiver is registered on every foreground and removed again on
        // background.
        registerReceiver()
        campaignsTracker.onForeground()
        ltoCampaignManager.onForeground()
        analyticsTracker.onForeground()
    }

    internal fun onAppBackground() {
        Logger.log("onAppBackground()")
        unregisterReceiver()
        campaignsTracker.onBackground()
        ltoCampaignManager.onBackground()
        analyticsTracker.onBackground()
    }

    /**
     * A second call returns at once. update() starts the first load before the session counter and
     * trackers start. checkAppInstalls uses whichever trackedAppIds are held at this moment.
     */
    fun initialSetup() {
        if (isSetup) return
        isSetup = true
        update()
        sessionCounter.start()
        analyticsTracker.setup()
        ltoCampaignManager.setup()
        checkAppInstalls()
    }

    fun isInitialized(): Boolean {
        return initializedFlag.get()
    }

    fun observeInitialized(): Observable<Unit> {
        return initLocalContextEvent
    }

    /**
     * Only starts a load. The result arrives asynchronously through observeContextLoaded and
     * onContextLoaded.
     */
    fun update() {
        campaignsLoader.load()
    }

    /**
     * Clears the persisted context, falls back in memory to the bundled default context, then
     * reloads.
     */
    fun resetAndForceUpdate() {
        campaignsStorage.reset()
        resetCachedConfig()
        update()
    }

    /**
     * onContextLoaded emits on an IO thread; this moves delivery to the main thread.
     */
    fun observeConfigLoaded(): Observable<Unit> {
        return configLoadedSubject
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Clears storages and tracker state only. Campaigns, limits, products and content already held
     * in memory stay until a context is applied again.
     */
    fun resetState() {
        generalStorage.reset()
        campaignsStorage.reset()
        campaignsTracker.reset()
        analyticsTracker.reset()
        ltoCampaignManager.reset()
    }

    /**
     * When a request was recorded for the campaign's type, that request's campaign, event and
     * parameters are used, and the arguments other than the type are ignored. Only without one is
     * the passed campaign and event used, as a non-default campaign.
     */
    fun getLastImpression(campaign: Campaign, event: String): Impression {
        val lastCampaignRequest = campaignsTracker.getLastCampaignRequest(campaign.type)
        return if (lastCampaignRequest != null) {
            campaignsTracker.getLastImpression(
                lastCampaignRequest.campaign,
                lastCampaignRequest.isDefaultCampaign,
                lastCampaignRequest.eventName,
                lastCampaignRequest.eventParams
            )
        } else {
            campaignsTracker.getLastImpression(campaign, false, event)
        }
    }

    fun getLastImpression(
        type: CampaignType,
        name: String,
        event: String,
        parameters: Map<String, String>? = null
    ): Impression {
        return campaignsTracker.getLastImpression(type, name, false, event, parameters)
    }

    /**
     * Emissions come from CampaignUpdateHandler, which every product-used call in this class
     * notifies.
     */
    fun observeCampaignUpdates(campaignName: String): Observable<Campaign> {
        return campaignUpdateHandler.observeCampaignUpdates(campaignName)
    }

    fun getLimitedOffers(): List<LtoInfo> {
        return ltoCampaignManager.getActiveOffers()
    }

    fun completeOffer(campaignName: String) {
        ltoCampaignManager.completeLtoCampaign(campaignName)
    }

    fun observeLimitedOffers(): Observable<List<LtoInfo>> {
        return ltoCampaignManager.updatedActiveOffersSubject
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun observeCompleteOfferEvents(): Observable<LtoInfo> {
        return ltoCampaignManager.completeOfferSubject
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun hasProcessedPurchase(product: String): Boolean {
        return product in campaignsTracker.allPurchasedProducts
    }

    fun getContentList(
        groupKey: String,
        contentKey: String,
        tags: List<String> = emptyList()
    ): List<ContentItem> {
        return contentProvider.getContentList(groupKey, contentKey, tags)
    }

    fun getEarliestContent(groupKey: String, contentKey: String): ContentItem? {
        return contentProvider.getEarliestContent(groupKey, contentKey)
    }

    fun getLatestContent(groupKey: String, contentKey: String): ContentItem? {
        return contentProvider.getLatestContent(groupKey, contentKey)
    }

    fun setGameMode(mode: String?) {
        analyticsTracker.levelState.mode = mode
    }

    fun setGameMaxLevel(maxLevel: Int?) {
        analyticsTracker.levelState.maxLevel = maxLevel
    }

    fun setGameLevel(level: Int?) {
        analyticsTracker.levelState.level = level
    }

    fun setUserEmail(email: String) {
        analyticsTracker.trackMailingStatusMappingEvent(email)
    }

    /**
     * provideCampaign may throw ParseException. A null result makes the event and parameter keys
     * get checked against nativeElements. A default campaign is recorded on the user by its type.
     */
    @Throws(ParseException::class)
    fun campaign(event: String, params: Map<String, Any>? = null): Campaign? {
        val impression = campaignProvider.provideCampaign(event, params)
        if (impression == null) checkIsEventValid(event, params?.keys)
        impression?.run {
            if (isDefaultCampaign) onDefaultCampaignProvided(campaign.type)
        }
        return impression?.campaign
    }

    @Throws(ParseException::class)
    fun isCampaignAvailableFor(
        campaignName: String,
        event: String,
        params: Map<String, Any>? = null
    ): Boolean {
        return campaignProvider.isCampaignAvailable(campaignName, event, params)
    }

    fun trackCustomEvent(event: String, params: Map<String, Any>? = null) {
        analyticsTracker.trackCustomSessionEvent(event, params)
    }

    /**
     * The local tracker is updated before the analytics event is built from the last campaign
     * request.
     */
    fun trackImpression(type: CampaignType) {
        campaignsTracker.trackImpression(type)
        trackCampaign(CampaignEvent.IMPRESSION, type)
    }

    /**
     * Rejects types that are not ad campaigns, and maps REWARDED_VIDEO to the reward type
     * presented last. Data carrying the ad-unit-id key is sent as the AppLovin variant of the
     * event. Types that support nested ad campaigns are tracked against the nested campaign
     * instead of the parent.
     */
    fun trackAdsImpression(type: CampaignType, data: Map<String, Any>) {
        if (!type.isAdsCampaign) {
            Logger.logError("Can't track ads impression. Invalid campaign type: $type")
            return
        }
        val impressionType = type.resolveOriginAdsCampaignType()
        val event = if (data.containsKey(ImpressionDataParam.AD_UNIT_ID.key)) {
            CampaignEvent.APPLOVIN_ADS_IMPRESSION
        } else CampaignEvent.ADS_IMPRESSION
        if (impressionType.supportNestedAdsCampaigns) {
            campaignsTracker.trackNestedAdsImpression(impressionType)
            trackNestedCampaignImpression(impressionType, event, data)
        } else {
            campaignsTracker.trackImpression(impressionType)
            trackCampaign(event, impressionType, data = data)
        }
    }

    /**
     * Only an analytics event is sent; no click or impression count changes in the tracker.
     */
    fun trackImpressionFail(type: CampaignType, reason: String) {
        trackCampaign(
            event = CampaignEvent.IMPRESSION_FAIL,
            campaignType = type,
            data = mapOf(ImpressionFailEvent.FAIL_REASON to reason)
        )
    }

    fun trackClick(type: CampaignType) {
        campaignsTracker.trackClick(type)
        trackCampaign(CampaignEvent.CLICK, type)
    }

    /**
     * productId is recorded with the click and also picks the nested campaign name the event is
     * reported under.
     */
    fun trackProductClick(type: CampaignType, productId: String) {
        campaignsTracker.trackClick(type, productId)
        trackCampaign(CampaignEvent.CLICK, type, productId = productId)
    }

    fun trackAdsClick(type: CampaignType) {
        if (!type.isAdsCampaign) {
            Logger.logError("Can't track ads click event. Invalid campaign type: $type")
            return
        }
        val resolvedType = type.resolveOriginAdsCampaignType()
        campaignsTracker.trackClick(resolvedType)
        trackCampaign(CampaignEvent.ADS_CLICK, resolvedType)
    }

    fun trackAdsProductClick(type: CampaignType, productId: String) {
        if (!type.isAdsCampaign) {
            Logger.logError("Can't track ads click event. Invalid campaign type: $type")
            return
        }
        val resolvedType = type.resolveOriginAdsCampaignType()
        campaignsTracker.trackClick(resolvedType, productId)
        trackCampaign(CampaignEvent.ADS_CLICK, resolvedType, productId)
    }

    fun trackSubscriptionActivation(
        isTrial: Boolean,
        productId: String,
        price: Double,
        currency: String,
        transactionId: String? = null
    ) {
        // The price is converted with Double.toString, so 4.99 becomes "4.99" and 5.0 becomes
        // "5.0".
        trackSubscriptionActivation(isTrial, productId, price.toString(), currency, transactionId)
    }

    /**
     * The product must have been clicked through a campaign first. Otherwise nothing is recorded
     * at all, not even the tracker purchase. Unlike trackInApp, this does not change inAppStatus
     * or subscriptionStatus and does not notify campaignUpdateHandler.
     */
    fun trackSubscriptionActivation(
        isTrial: Boolean,
        productId: String,
        price: String,
        currency: String,
        transactionId: String? = null
    ) {
        val event = if (isTrial) CampaignEvent.TRIAL_ACTIVATION
        else CampaignEvent.PAID_SUBSCRIPTION_ACTIVATION
        val type = campaignsTracker.getClickedCampaignType(productId)
        if (type == null) {
            Logger.logError("Can't track subscription activation event. Linked campaign was not found for product: $productId")
            return
        }
        campaignsTracker.trackSubscriptionPurchase(productId)
        ltoCampaignManager.onProductPurchase(productId)

        featuresProvider.onProductPurchase()

        trackCampaign(
            event = event,
            campaignType = type,
            productId = productId,
            data = mapOf(ProductPurchaseEvent.PURCHASE_INFO to PurchaseInfo(ProductInfo(productId, price, currency), transactionId))
        )
    }

    fun trackInApp(productId: String, price: Double, currency: String, transactionId: String? = null) {
        trackInApp(productId, price.toString(), currency, transactionId)
    }

    /**
     * Without a campaign click for the product, it returns before saveInAppPurchase, so the
     * purchase is neither tracked nor saved. trackExternalInApp does not need a click.
     */
    fun trackInApp(productId: String, price: String, currency: String, transactionId: String? = null) {
        val type = campaignsTracker.getClickedCampaignType(productId)
        if (type == null) {
            Logger.logError("Can't track inapp purchase event. Linked campaign was not found for product: $productId")
            return
        }
        trackCampaign(
            event = CampaignEvent.IN_APP,
            campaignType = type,
            productId = productId,
            data = mapOf(ProductPurchaseEvent.PURCHASE_INFO to PurchaseInfo(ProductInfo(productId, price, currency), transactionId))
        )
        saveInAppPurchase(productId)
    }

    fun trackExternalInApp(
        productId: String,
        price: String,
        currency: String,
        transactionId: String? = null
    ) {
        // Attributed to the tracker's external in-app impression rather than a campaign request,
        // so no prior click is needed.
        analyticsTracker.track(
            CampaignEvent.IN_APP,
            campaignsTracker.getExternalInAppImpression(),
            mapOf(ProductPurchaseEvent.PURCHASE_INFO to PurchaseInfo(ProductInfo(productId, price, currency), transactionId))
        )
        saveInAppPurchase(productId)
    }

    /**
     * Each of these grant and use calls notifies campaignUpdateHandler with the product, so
     * observers of campaign updates can react.
     */
    fun trackRewardGranted(productId: String) {
        campaignsTracker.trackRewardGranted(productId)
        ltoCampaignManager.onRewardGranted(productId)
        campaignUpdateHandler.onProductUsed(productId)
    }

    fun trackFreeBonusGranted(productId: String) {
        campaignsTracker.trackBonusGranted(productId)
        ltoCampaignManager.onBonusGranted(productId)
        campaignUpdateHandler.onProductUsed(productId)
    }

    fun trackOrdinaryProductUsed(productId: String) {
        campaignsTracker.trackOrdinaryProductUsed(productId)
        campaignUpdateHandler.onProductUsed(productId)
    }

    /**
     * An empty bonus list is rejected. With a product, the transaction is linked to the last
     * impression that offered that product id; without one, no impression is sent.
     */
    fun trackIncomeTransaction(source: String, bonuses: List<BonusInfo>, product: ProductInfo? = null) {
        if (bonuses.isEmpty()) {
            Logger.logError("Invalid income transaction. Bonus info can't be empty.")
            return
        }
        val impression = if (product != null) {
            campaignsTracker.getLastImpressionByProduct(product.productId)
        } else null
        analyticsTracker.trackTransaction(
            Transaction.income(source),
            bonuses,
            generalStorage.globalSessionCounter,
            product,
            impression
        )
    }

    fun trackExpenseTransaction(bonuses: List<BonusInfo>) {
        if (bonuses.isEmpty()) {
            Logger.logError("Invalid expense transaction. Bonus info can't be empty.")
            return
        }
        analyticsTracker.trackTransaction(
            Transaction.expense(),
            bonuses,
            generalStorage.globalSessionCounter
        )
    }

    fun trackCorrectionTransaction(bonuses: List<BonusInfo>) {
        if (bonuses.isEmpty()) {
            Logger.logError("Invalid correction transaction. Bonus info can't be empty.")
            return
        }
        analyticsTracker.trackTransaction(
            Transaction.correction(),
            bonuses,
            generalStorage.globalSessionCounter
        )
    }

    /**
     * Shared by both in-app paths. It sets PURCHASED through the setter, so all four status
     * holders and storage are updated before the trackers record the product.
     */
    private fun saveInAppPurchase(productId: String) {
        inAppStatus = InAppStatus.PURCHASED
        campaignsTracker.trackInAppPurchase(productId)
        ltoCampaignManager.onProductPurchase(productId)
        featuresProvider.onProductPurchase()
        campaignUpdateHandler.onProductUsed(productId)
    }

    /**
     * Events whose campaign type has no recorded request are logged and dropped.
     */
    private fun trackCampaign(
        event: CampaignEvent,
        campaignType: CampaignType,
        productId: String? = null,
        data: Map<String, Any>? = null
    ) {
        val lastCampaignRequest = campaignsTracker.getLastCampaignRequest(campaignType)
        if (lastCampaignRequest == null) {
            Logger.logError("Can't track event: ${event.key}. Associated campaign for type $campaignType was not found.")
            return
        }
        // A nested campaign returned for productId supplies the name; otherwise the parent's name
        // is used. For example, a click on a product owned by a nested campaign is reported under
        // that nested campaign's name.
        val campaignName = lastCampaignRequest.nestedCampaign(productId)?.name
            ?: lastCampaignRequest.campaign.name
        trackCampaignEvent(lastCampaignRequest, event, campaignName, data)
        // For flagged events, each nested campaign also gets its own copy of the event, after the
        // one sent above.
        if (event.shouldTrackChildCampaigns) {
            trackNestedCampaigns(lastCampaignRequest, event, data)
        }
    }

    private fun trackNestedCampaigns(
        impression: CampaignImpression,
        event: CampaignEvent,
        data: Map<String, Any>? = null
    ) {
        impression.campaign.nestedCampaigns?.forEach {
            trackCampaignEvent(impression, event, it.name, data)
        }
    }

    /**
     * Rebuilds the impression from the stored request each time, so current counters are included,
     * then relabels it with campaignName before sending.
     */
    private fun trackCampaignEvent(
        impression: CampaignImpression,
        event: CampaignEvent,
        campaignName: String,
        data: Map<String, Any>? = null
    ) {
        val actualImpression = campaignsTracker.getLastImpression(
                impression.campaign,
                impression.isDefaultCampaign,
                impression.eventName,
                impression.eventParams
            ).updateWithName(campaignName)
        analyticsTracker.track(event, actualImpression, data)
    }

    private fun trackNestedCampaignImpression(
        type: CampaignType,
        event: CampaignEvent,
        data: Map<String, Any>? = null
    ) {
        // The nested campaign is found through the product last clicked for this type. Both its
        // name and the type's nested campaign type must be non-null; otherwise only an error is
        // logged.
        val parent = campaignsTracker.getLastCampaignRequest(type)
        if (parent == null) {
            Logger.logError("Can't track nested campaign impression event: ${event.key}. Associated campaign for type $type was not found.")
            return
        }
        val productId = campaignsTracker.getClickedProductId(type)
        val campaignName = parent.nestedCampaign(productId)?.name
        val nestedType = type.nestedCampaignType
        if (campaignName != null && nestedType != null) {
            val impression = campaignsTracker.getLastImpression(
                nestedType,
                campaignName,
                parent.isDefaultCampaign,
                parent.eventName,
                parent.eventParams
            )
            analyticsTracker.track(event, impression, data)
        } else Logger.logError(
            "Can't track nested campaign impression: ${parent.campaign.name}. " +
                    "Nested campaign was not found: campaignName=$campaignName, nestedCampaignType=$nestedType"
        )
    }

    // Rewarded video events are attributed to the reward campaign type presented last.
    private fun CampaignType.resolveOriginAdsCampaignType(): CampaignType {
        return when (this) {
            CampaignType.REWARDED_VIDEO -> campaignsTracker.getLastPresentedRewardType()
            else -> this
        }
    }

    /**
     * The order matters: config must exist before AuthorizationManager, which the tracker and
     * loader both take. The remote-context subscription is set up before the local context so that
     * combineLatest sees both sources. The status assignments come last; their setters create the
     * lazy providers and hand them the stored values.
     */
    private fun init() {
        Logger.log("Client initialization.")
        // Fully qualified because android.app.Application is imported under the same simple name.
        val application = com.obnenor.gandalf.model.config.Application(androidApp, generalStorage, applicationName)
        val id = userId ?: ClientIdProvider(generalStorage).getClientId()
        // A new install is a run where the first installed version equals the current version.
        val newInstall = application.firstInstalledVersion == application.version
        val user = User(id, newInstall, generalStorage)
        val client = NetworkClient(environment)
        config = GandalfConfig(androidApp, application, user, getTurnOffGeoIP())
        authManager = AuthorizationManager(client, generalStorage, config, sessionCounter)
        val storage = AnalyticsStorage(androidApp)
        analyticsTracker = AnalyticsTracker(androidApp, client, authManager, storage)
        campaignsLoader = CampaignsLoader(client, authManager, generalStorage, sessionCounter, user)

        observeContextLoaded()
        initWithLocalContext()

        subscriptionStatus = SubscriptionState.fromValue(generalStorage.subscriptionState)
        inAppStatus = InAppStatus.fromValue(generalStorage.inAppStatus)
        authorizationStatus = AuthorizationStatus.fromValue(generalStorage.authorizationStatus)
        referrerId = generalStorage.referrerId
    }

    /**
     * The persisted context is applied first, then the bundled default fills only what is still
     * empty. The initialized signal is sent only after both.
     */
    private fun initWithLocalContext() {
        setupStoredContext()
        setupDefaultContext()
        initializedFlag.set(true)
        initLocalContextEvent.onNext(Unit)
    }

    private fun setupStoredContext() {
        campaignsStorage.loadCampaignsContext()?.let {
            Logger.log("Init local context.")
            // Limits are set only when the stored context carries them.
            it.limits?.let(limitsHolder::initLimits)
            campaignProvider.campaigns = it.parsedCampaigns(getClientId())
            ltoCampaignManager.spots = it.getSpots()
            nativeElements = it.getNativeElements()
            defaultProducts = it.defaultProducts ?: emptyList()
            contentProvider.content = it.content
            featuresProvider.setupFeatures(it.features ?: emptyMap())
            trackedAppIds = it.trackedAppIds ?: emptySet()
        }
    }

    /**
     * Default campaigns, default LTO content and default features are always replaced. Limits,
     * spots, native elements, products, content and tracked app ids are taken from the default
     * only when nothing was set before. For example, a stored context with three spots keeps them,
     * and an empty one takes the default spots.
     */
    private fun setupDefaultContext() {
        loadDefaultContext()?.let {
            Logger.log("Init default context.")
            campaignProvider.defaultCampaigns = it.parsedCampaigns(getClientId()) ?: emptyList()
            ltoCampaignManager.defaultContent = it.defaultContent ?: emptyList()
            if (!limitsHolder.hasLimits()) it.limits?.let(limitsHolder::initLimits)
            if (ltoCampaignManager.spots.isEmpty()) {
                ltoCampaignManager.spots = it.getSpots()
            }
            if (nativeElements.isEmpty()) {
                nativeElements = it.getNativeElements()
            }
            if (defaultProducts.isEmpty()) {
                defaultProducts = it.defaultProducts ?: emptyList()
            }
            if (contentProvider.content == null) {
                contentProvider.content = it.content
            }
            if (trackedAppIds.isEmpty()) {
                trackedAppIds = it.trackedAppIds ?: emptySet()
            }
            featuresProvider.setupDefaultFeatures(it.features ?: emptyMap())
        }
    }

    // A remote context is applied only once the local context has been initialized.
    private fun observeContextLoaded() {
        // combineLatest holds back remote contexts until initLocalContextEvent has emitted, and
        // then passes on every later remote context. Work runs on an IO thread. The subscription
        // is not kept, so it lasts as long as both sources.
        Observables
            .combineLatest(initLocalContextEvent, campaignsLoader.observeContextLoaded())
            { _, context -> context }
            .observeOn(Schedulers.io())
            .subscribeBy(onNext = { onContextLoaded(it) })
    }

    /**
     * contextSyncTime pairs the local clock at apply time with the context's build time in
     * milliseconds.
     */
    private fun onContextLoaded(context: CampaignsContext) {
        contextSyncTime = ContextSyncTime(
            System.currentTimeMillis(),
            context.contextBuildTime.toMillis
        )
        Logger.log("Init remote context. contextSyncTime=$contextSyncTime")
        backupContext(context)
        // Every held value is replaced by the remote one, except default campaigns and default
        // content. Limits are kept when the remote context carries none.
        campaignProvider.campaigns = context.parsedCampaigns(getClientId())
        context.limits?.let(limitsHolder::initLimits)
        ltoCampaignManager.spots = context.getSpots()
        nativeElements = context.getNativeElements()
        defaultProducts = context.defaultProducts ?: emptyList()
        contentProvider.content = context.content
        featuresProvider.setupFeatures(context.features ?: emptyMap())
        trackedAppIds = context.trackedAppIds ?: emptySet()
        configLoadedSubject.onNext(Unit)
    }

    /**
     * nativeElements and trackedAppIds are not cleared here, so setupDefaultContext leaves their
     * current values in place while filling the fields that were cleared.
     */
    private fun resetCachedConfig() {
        campaignProvider.campaigns = null
        limitsHolder.resetLimits()
        ltoCampaignManager.spots = emptyList()
        defaultProducts = emptyList()
        contentProvider.content = null
        featuresProvider.setupFeatures(emptyMap())
        setupDefaultContext()
    }

    /**
     * Sends an event only when the installed subset differs from the stored one. For example,
     * tracked {a, b} with only a installed and {} stored sends {a} and stores {a}; the next call
     * with no change sends nothing.
     */
    private fun checkAppInstalls() {
        val installedApps = trackedAppIds.filter { androidApp.isAppInstalled(it) }.toSet()
        if (generalStorage.trackedAppInstalls != installedApps) {
            analyticsTracker.trackAppInstallEvent(installedApps)
            generalStorage.trackedAppInstalls = installedApps
        }
    }

    private fun checkIsEventValid(event: String, params: Set<String>?) {
        // Passes only when the event is known and every parameter key is listed for it; null
        // params count as empty. For example, allowed ["level"] with keys {"level", "score"}
        // fails, and an unknown event always fails.
        if (nativeElements[event]?.containsAll(params ?: emptySet()) != true) {
            analyticsTracker.trackInvalidNativeElement(event, params)
            Logger.logError("Invalid native element found event=$event params=$params")
        }
    }

    /**
     * defaultConfig names an asset file. A file that cannot be loaded gives null, and then
     * setupDefaultContext changes nothing.
     */
    private fun loadDefaultContext(): CampaignsContext? {
        val assets = androidApp.assets
        return assets.loadStringFromFile(defaultConfig)?.let {
            Gson().parseJsonString(it, CampaignsContext::class.java)
        }
    }

    /**
     * Saves on an IO thread; the result is ignored, and isConfigLoaded sees the save only once it
     * has finished.
     */
    private fun backupContext(data: CampaignsContext) {
        Single.fromCallable { campaignsStorage.save(data) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    private fun onDefaultCampaignProvided(type: CampaignType) {
        config.user.addUsedDefaultCampaignType(type.rawValue)
    }

    private fun registerReceiver() {
        // The "package" data scheme is needed for the filter to match PACKAGE_ADDED intents. Their
        // scheme-specific part is the package name handed to the LTO manager.
        val filter = IntentFilter("android.intent.action.PACKAGE_ADDED").apply { addDataScheme("package") }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (context == null) return
                intent?.data?.encodedSchemeSpecificPart?.let {
                    Logger.log("New package added: $it")
                    ltoCampaignManager.onNewPackageInstall(it)
                }
            }
        }
        androidApp.registerReceiver(receiver, filter)
        // Overwrites any earlier reference, so only the receiver from the most recent foreground
        // is tracked.
        packageAddedReceiver = receiver
    }

    private fun unregisterReceiver() {
        packageAddedReceiver?.let {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. The reference is cleared in both branches, so the next background
                // call skips it.
                androidApp.unregisterReceiver(it)
                packageAddedReceiver = null
            } catch (e: IllegalArgumentException) {
                packageAddedReceiver = null
                Logger.logError("Error while unregister receiver", e)
            }
        }
    }
}
