package com.obnenor.gandalf.plugin

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.obnenor.gandalf.Gandalf
import com.obnenor.gandalf.analytics.model.BonusInfo
import com.obnenor.gandalf.analytics.model.ProductInfo
import com.obnenor.gandalf.model.BannerCampaign
import com.obnenor.gandalf.model.BonusCampaign
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.ContextSyncTime
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.MixedCampaign
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.RewardedVideoCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.MediaSource
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.network.Environment
import com.obnenor.gandalf.plugin.model.GDFBonusInfo
import com.obnenor.gandalf.plugin.model.GDFCampaignType
import com.obnenor.gandalf.plugin.model.mapType
import com.obnenor.gandalf.plugin.model.GDFContentItem
import com.obnenor.gandalf.plugin.model.mapToGDFContent
import com.obnenor.gandalf.plugin.model.GDFLimits
import com.obnenor.gandalf.plugin.model.mapToGDFLimits
import com.obnenor.gandalf.plugin.model.campaigns.GDFBannerCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFBonusCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFCampaignProduct
import com.obnenor.gandalf.plugin.model.campaigns.GDFInAppCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFInterstitialCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFMixedCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFNotificationCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFPromoCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFRewardedVideoCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFSubscriptionCampaign
import com.obnenor.gandalf.plugin.model.lto.GDFLtoInfo
import com.obnenor.gandalf.utils.Logger
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.ParseException

class GandalfManager {

    private var client: Gandalf? = null
    private val campaignUpdateDisposables = mutableMapOf<String, Disposable>()

    private var configLoadedCallback: OnConfigLoadedCallback? = null
    private var featureUpdateCallback: OnFeaturesUpdateCallback? = null
    private var ltoUpdateCallback: OnLtoUpdateCallback? = null
    private var ltoCompleteCallback: OnLtoCompleteCallback? = null

    private var application: Application? = null
    private val currentCampaigns: MutableMap<GDFCampaignType, Campaign> = mutableMapOf()

    /**
     * All public calls that go through this method throw until init has created the client.
     */
    private fun getGandalfClient(): Gandalf {
        return client ?: throw IllegalStateException("Gandalf client was not initialized.")
    }

    val isPortraitOrientation
        get() = application?.let { it.currentOrientation == Configuration.ORIENTATION_PORTRAIT } ?: false

    val inAppProducts
        get() = getGandalfClient().getInappProducts().map(GDFCampaignProduct.Companion::from).jsonString

    val subscriptionProducts
        get() = getGandalfClient().getSubscriptionProducts().map(GDFCampaignProduct.Companion::from).jsonString

    val clientId: String
        get() = getGandalfClient().getClientId()

    val limits: GDFLimits
        get() = getGandalfClient().getLimits().mapToGDFLimits

    val isInitialized: Boolean
        get() = client != null

    /**
     * This reads the client directly, so it returns null instead of throwing before init.
     */
    val contextSyncTime: ContextSyncTime?
        get() = client?.getContextSyncTime()

    var isLoggingEnabled: Boolean = true
        set(value) {
            field = value
            // This throws IllegalStateException before init, after the field is already updated,
            // and init then applies the stored value.
            getGandalfClient().isLoggingEnabled = value
        }
    var referrerId: String? = null
        set(value) {
            field = value
            getGandalfClient().referrerId = value
        }
    var environment: Environment? = null
        set(value) {
            field = value
            // A null value is kept in the field but not forwarded, so the client keeps its
            // previous environment.
            getGandalfClient().environment = value ?: return
        }
    var subscriptionStatus: SubscriptionState? = null
        set(value) {
            field = value
            // Like environment, null is stored locally and not pushed to the client.
            getGandalfClient().subscriptionStatus = value ?: return
        }
    var authorizationStatus: AuthorizationStatus? = null
        set(value) {
            field = value
            // Like environment, null is stored locally and not pushed to the client.
            getGandalfClient().authorizationStatus = value ?: return
        }

    /**
     * Initializes the SDK in the application
     * @param application application context
     * @param appName name of the application used in gandalf
     * @param defaultConfig a string containing default parameters for the SDK in json format
     * @param clientId an optional client id
     */
    fun init(application: Application, appName: String, defaultConfig: String, clientId: String? = null) {
        // The application is stored before the initialized check, so a repeated init still
        // replaces the context used for orientation and for opening links.
        this.application = application
        if (isInitialized) {
            Logger.log("Gandalf sdk already initialized.")
            return
        }
        // Values set on the properties before init were only kept in the backing fields, because
        // their setters throw while the client is null. They are copied onto the new client here,
        // so set them after init or they go nowhere.
        client = Gandalf(application, appName, defaultConfig, clientId)
        // Null values are skipped, so the client keeps its own defaults for environment,
        // subscription and authorization status.
        environment?.let { client?.environment = it }
        subscriptionStatus?.let { client?.subscriptionStatus = it }
        authorizationStatus?.let { client?.authorizationStatus = it }
        // Logging is copied even when unset, because it defaults to true instead of null.
        client?.isLoggingEnabled = isLoggingEnabled
        // Observers are attached once per client. The subscriptions are never disposed, and
        // callbacks set later are read when each event fires, so no resubscribe is needed.
        observeConfigLoaded()
        observeFeaturesUpdate()
        observeLtoEvents()
        Logger.log("Gandalf sdk initialization complete.")
    }

    private fun observeConfigLoaded() {
        Logger.log("Observe Config Loaded.")
        getGandalfClient()
            .observeConfigLoaded()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                configLoadedCallback?.onLoaded()
            }
    }

    private fun observeFeaturesUpdate() {
        Logger.log("Observe Features Update.")
        getGandalfClient()
            .getFeatures()
            .observeUpdate()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                featureUpdateCallback?.onUpdate()
            }
    }

    private fun observeLtoEvents() {
        Logger.log("Observe Lto Events.")
        getGandalfClient()
            .observeLimitedOffers()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The update event carries a list of offers, which is sent to the callback as a
                // JSON array string.
                ltoUpdateCallback?.onUpdate(it.map(GDFLtoInfo.Companion::from).jsonString)
            }
        getGandalfClient()
            .observeCompleteOfferEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each completion event is serialized on its own, as a single JSON object rather
                // than an array.
                ltoCompleteCallback?.onComplete(Gson().toJson(GDFLtoInfo.from(it)))
            }
    }

    // =========================================
    //  Base methods
    // =========================================

    /**
     * Use this method to manually update context and settings.
     * Use this method if you want to manually set context and trigger the initial setup.
     */
    fun setup() {
        Logger.log("Setup.")
        getGandalfClient().initialSetup()
    }

    /**
     * Use this method to manually trigger the SDK to refresh config and check context.
     */
    fun update() {
        Logger.log("Update.")
        getGandalfClient().update()
    }

    /**
     * Resets the SDK state.
     */
    fun reset() {
        Logger.log("Reset.")
        getGandalfClient().resetState()
    }

    fun setConfigLoadedCallback(callback: OnConfigLoadedCallback) {
        Logger.log("Set Config Loaded Callback.")
        configLoadedCallback = callback
    }

    fun setMediaSource(network: String?, campaign: String?, adGroup: String?) {
        Logger.log("Set Media Source: network=$network; campaign=$campaign; adGroup=$adGroup.")
        getGandalfClient().mediaSource = MediaSource(network, campaign, adGroup)
    }

    fun setGameMode(mode: String) {
        Logger.log("Set Game Mode: mode=$mode.")
        getGandalfClient().setGameMode(mode)
    }

    fun setGameLevel(level: Int) {
        Logger.log("Set Game Level: level=$level.")
        getGandalfClient().setGameLevel(level)
    }

    fun setGameMaxLevel(level: Int) {
        Logger.log("Set Game Max Level: level=$level.")
        getGandalfClient().setGameMaxLevel(level)
    }

    fun setUserEmail(email: String) {
        Logger.log("Set User Email: email=$email.")
        getGandalfClient().setUserEmail(email)
    }

    // =========================================
    //  Features
    // =========================================

    /**
     * Sets a callback that will be triggered when new features will be received
     */
    fun setOnFeaturesUpdateCallback(callback: OnFeaturesUpdateCallback) {
        Logger.log("Set Features Update Callback.")
        featureUpdateCallback = callback
    }

    /**
     * Retrieves current features map
     * @return the method returns a map of feature flags and their values
     */
    fun getAllFeatures(): String {
        return getGandalfClient().getFeatures().allFeatures.jsonString
    }

    /**
     * Retrieves default features map as defined in the library.
     * @return the method returns a map of feature flags and their values with default values that were set in the library.
     */
    fun getAllDefaultFeatures(): String {
        return getGandalfClient().getFeatures().allDefaultFeatures.jsonString
    }

    // =========================================
    //  LTO
    // =========================================

    /**
     * Sets a callback that will be triggered when LTO is updated or started.
     */
    fun setLtoUpdateCallback(callback: OnLtoUpdateCallback) {
        Logger.log("Set Lto Update Callback.")
        ltoUpdateCallback = callback
    }

    /**
     * Sets a callback that will be triggered when LTO is completed.
     */
    fun setLtoCompleteCallback(callback: OnLtoCompleteCallback) {
        Logger.log("Set Lto Complete Callback.")
        ltoCompleteCallback = callback
    }

    /**
     * Method will return currently active LimitedTimeOffers (not ended at the current moment)
     */
    fun getActiveLtoOffers(): String {
        return getGandalfClient()
            .getLimitedOffers()
            .map(GDFLtoInfo.Companion::from)
            .jsonString
    }

    /**
     * Method will complete the LTO offer with the given name.
     */
    fun completeOffer(offerName: String) {
        Logger.log("Complete Offer: offerName=$offerName.")
        getGandalfClient().completeOffer(offerName)
    }

    // =========================================
    //  Campaigns
    // =========================================

    /**
     * Returns last impression object for campaign with name `campaignName` and `event` event
     * and null otherwise
     */
    fun getLastImpression(campaignType: Int, campaignName: String, event: String): Impression? {
        return getGandalfClient().getLastImpression(GDFCampaignType.from(campaignType).mapType, campaignName, event)
    }

    /**
     * Sets a callback that will be triggered when the campaign with the provided campaignName is updated
     */
    fun subscribeCampaignUpdates(campaignName: String, callback: OnCampaignUpdateCallback) {
        Logger.log("Subscribe Campaign Updates: campaignName=$campaignName.")
        // Any earlier subscription for the same name is disposed first, so only the newest
        // callback receives updates.
        campaignUpdateDisposables[campaignName]?.dispose()
        campaignUpdateDisposables[campaignName] = getGandalfClient()
            .observeCampaignUpdates(campaignName)
            .subscribe {
                val type = GDFCampaignType.from(it.type)
                // This is keyed by type, not name, so two subscribed campaigns of the same type
                // overwrite each other. The getCurrent* getters return whichever one updated last.
                currentCampaigns[type] = it
                callback.onUpdate(type.value, campaignName)
            }
    }

    fun unsubscribeCampaignUpdates(campaignName: String) {
        Logger.log("Unsubscribe Campaign Updates: campaignName=$campaignName.")
        // The disposed entry stays in the map, and a later subscribe disposes it again. That is
        // harmless, because dispose is idempotent in RxJava.
        campaignUpdateDisposables[campaignName]?.dispose()
    }

    fun hasProcessedPurchase(product: String): Boolean {
        return getGandalfClient().hasProcessedPurchase(product)
    }

    @Throws(ParseException::class)
    fun provideCampaignFor(event: String, params: String? = null): GDFCampaign? {
        Logger.log("Provide Campaign For: event=$event; params=$params")
        // A null params value is passed through as null, so no extra parameters are sent.
        val extParams = params?.let { Gson().parseMapFromString(it) }
        return getGandalfClient().campaign(event, extParams)?.apply {
            val type = GDFCampaignType.from(this.type)
            // The raw campaign is cached by type, which is what the getCurrent* getters read. The
            // GDF copy is what gets returned.
            currentCampaigns[type] = this
        }?.let(GDFCampaign.Companion::from)
    }

    @Throws(ParseException::class)
    fun isCampaignAvailable(campaignName: String, event: String, params: String? = null): Boolean {
        Logger.log("Is Campaign Available: campaign=$campaignName; event=$event; params=$params")
        val extParams = params?.let { Gson().parseMapFromString(it) }
        return getGandalfClient().isCampaignAvailableFor(campaignName, event, extParams)
    }

    fun getCurrentInterstitialCampaign(): GDFInterstitialCampaign? {
        return currentCampaigns[GDFCampaignType.Interstitial]
            ?.let { it as? InterstitialCampaign }
            ?.let(GDFInterstitialCampaign.Companion::from)
    }

    fun getCurrentSubscriptionCampaign(campaignType: Int): GDFSubscriptionCampaign? {
        // If the cached campaign under this type is of a different class, the safe cast gives null
        // instead of throwing.
        return currentCampaigns[GDFCampaignType.from(campaignType)]
            ?.let { it as? SubscriptionCampaign }
            ?.let(GDFSubscriptionCampaign.Companion::from)
    }

    fun getCurrentInAppCampaign(campaignType: Int): GDFInAppCampaign? {
        return currentCampaigns[GDFCampaignType.from(campaignType)]
            ?.let { it as? InAppCampaign }
            ?.let(GDFInAppCampaign.Companion::from)
    }

    fun getCurrentCrossPromoCampaign(campaignType: Int): GDFPromoCampaign? {
        return currentCampaigns[GDFCampaignType.from(campaignType)]
            ?.let { it as? PromoCampaign }
            ?.let(GDFPromoCampaign.Companion::from)
    }

    fun getCurrentExternalCampaign(campaignType: Int): GDFPromoCampaign? {
        // This reads exactly the same data as getCurrentCrossPromoCampaign, because both look up
        // the given type and cast to PromoCampaign.
        return currentCampaigns[GDFCampaignType.from(campaignType)]
            ?.let { it as? PromoCampaign }
            ?.let(GDFPromoCampaign.Companion::from)
    }

    fun getCurrentBannerCampaign(): GDFBannerCampaign? {
        return currentCampaigns[GDFCampaignType.Banner]
            ?.let { it as? BannerCampaign }
            ?.let(GDFBannerCampaign.Companion::from)
    }

    fun getCurrentRewardedCampaign(campaignType: Int): GDFRewardedVideoCampaign? {
        return currentCampaigns[GDFCampaignType.from(campaignType)]
            ?.let { it as? RewardedVideoCampaign }
            ?.let(GDFRewardedVideoCampaign.Companion::from)
    }

    fun getCurrentNotificationCampaign(): GDFNotificationCampaign? {
        return currentCampaigns[GDFCampaignType.Notification]
            ?.let { it as? NotificationCampaign }
            ?.let(GDFNotificationCampaign.Companion::from)
    }

    fun getCurrentBonusCampaign(campaignType: Int): GDFBonusCampaign? {
        return currentCampaigns[GDFCampaignType.from(campaignType)]
            ?.let { it as? BonusCampaign }
            ?.let(GDFBonusCampaign.Companion::from)
    }

    fun getCurrentMixedCampaign(campaignType: Int): GDFMixedCampaign? {
        return currentCampaigns[GDFCampaignType.from(campaignType)]
            ?.let { it as? MixedCampaign }
            ?.let(GDFMixedCampaign.Companion::from)
    }

    // =========================================
    //  Content
    // =========================================

    /**
     * @param group a group of content on which you will perform the requested operation, a group is a start criteria for content filtering,
     * please leave a reference to the group unchanged during the entire game session if you are working with the filtered content
     * @param key a content key
     * @param tagsString a json array of tags for content filtering
     * @return the method returns a json string with the filtered messages/ contentItems
     */
    fun getContentList(group: String, key: String, tagsString: String? = null): String {
        // A missing tag string means no tag filter, which is an empty list.
        val tags = tagsString?.let { Gson().parseArray<String>(it) } ?: emptyList()
        return getGandalfClient().getContentList(group, key, tags).jsonString
    }

    /**
     * Use method to get the earliest message/contentItem in configuration
     * @param group a group of content on which you will perform the requested operation, a group is a start criteria for content filtering,
     * please leave a reference to the group unchanged during the entire game session if you are working with the filtered content
     * @param key content key
     * @return the method returns the earliest message from list
     */
    fun getEarliestContent(group: String, key: String): GDFContentItem? {
        return getGandalfClient().getEarliestContent(group, key)?.mapToGDFContent
    }

    /**
     * Use method to get the latest message/contentItem in configuration
     * @param group a group of content on which you will perform the requested operation, a group is a start criteria for content filtering,
     * please leave a reference to the group unchanged during the entire game session if you are working with the filtered content
     * @param key content key
     * @return the method returns the latest message from list
     */
    fun getLatestContent(group: String, key: String): GDFContentItem? {
        return getGandalfClient().getLatestContent(group, key)?.mapToGDFContent
    }

    // =========================================
    //  Track events
    // =========================================

    fun trackCustomEvent(event: String, params: String) {
        Logger.log("Track Custom Event: event=$event; params=$params.")
        getGandalfClient().trackCustomEvent(event, Gson().parseMapFromString(params))
    }

    fun trackSubscriptionActivation(
        isTrial: Boolean,
        productId: String,
        price: String,
        currency: String,
        transactionId: String? = null
    ) {
        Logger.log("Track Subscription Activation: " +
                "isTrial=$isTrial; productId=$productId; price=$price; currency=$currency; transactionId=$transactionId."
        )
        getGandalfClient().trackSubscriptionActivation(isTrial, productId, price, currency, transactionId)
    }

    fun trackInApp(productId: String, price: String, currency: String, transactionId: String? = null) {
        Logger.log("Track InApp: productId=$productId; price=$price; currency=$currency; transactionId=$transactionId.")
        getGandalfClient().trackInApp(productId, price, currency, transactionId)
    }

    fun trackExternalInApp(productId: String, price: String, currency: String, transactionId: String? = null) {
        Logger.log("Track External InApp: productId=$productId; price=$price; currency=$currency; transactionId=$transactionId.")
        getGandalfClient().trackExternalInApp(productId, price, currency, transactionId)
    }

    fun trackRewardGranted(productId: String) {
        Logger.log("Track Reward Granted: productId=$productId.")
        getGandalfClient().trackRewardGranted(productId)
    }

    fun trackFreeBonusGranted(productId: String) {
        Logger.log("Track Free Bonus Granted: productId=$productId.")
        getGandalfClient().trackFreeBonusGranted(productId)
    }

    fun trackOrdinaryProductUsed(productId: String) {
        Logger.log("Track Ordinary Product Used: productId=$productId.")
        getGandalfClient().trackOrdinaryProductUsed(productId)
    }

    fun trackImpression(campaignType: Int) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Impression: campaignType=$type.")
        getGandalfClient().trackImpression(type.mapType)
    }

    fun trackAdsImpression(campaignType: Int, info: String) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Ads Impression: campaignType=$type; info=$info.")
        // An unparsable info or null result falls back to an empty map, so the impression is still
        // tracked.
        val map = Gson().parseMapFromString(info) ?: emptyMap()
        getGandalfClient().trackAdsImpression(type.mapType, map)
    }

    fun trackImpressionFail(campaignType: Int, reason: String) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Impression Fail: campaignType=$type; reason=$reason.")
        getGandalfClient().trackImpressionFail(type.mapType, reason)
    }

    fun trackClick(campaignType: Int) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Click: campaignType=$type.")
        getGandalfClient().trackClick(type.mapType)
    }

    fun trackProductClick(campaignType: Int, productId: String) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Product Click: campaignType=$type; productId=$productId.")
        getGandalfClient().trackProductClick(type.mapType, productId)
    }

    fun trackAdsClick(campaignType: Int) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Ads Click: campaignType=$type.")
        getGandalfClient().trackAdsClick(type.mapType)
    }

    fun trackAdsProductClick(campaignType: Int, productId: String) {
        val type = GDFCampaignType.from(campaignType)
        Logger.log("Track Ads Product Click: campaignType=$type.")
        getGandalfClient().trackAdsProductClick(type.mapType, productId)
    }

    fun trackIncomeTransaction(source: String, bonusesJson: String, productId: String? = null, price: String? = null, currency: String? = null) {
        Logger.log("Track Income Transaction: source=$source; bonuses=$bonusesJson; productId=$productId; price=$price; currency=$currency.")
        // A null parse result becomes an empty bonus list. Each GDFBonusInfo is converted to the
        // SDK's BonusInfo.
        val bonuses: List<BonusInfo> = (Gson().parseArray<GDFBonusInfo>(bonusesJson) ?: emptyList())
            .map(GDFBonusInfo::mapInfo)
        getGandalfClient().trackIncomeTransaction(
            source,
            bonuses,
            productId?.let { ProductInfo(productId, price, currency) }
        )
    }

    fun trackExpenseTransaction(bonusesJson: String) {
        Logger.log("Track Expense Transaction: bonuses=$bonusesJson.")
        val bonuses: List<BonusInfo> = (Gson().parseArray<GDFBonusInfo>(bonusesJson) ?: emptyList())
            .map(GDFBonusInfo::mapInfo)
        getGandalfClient().trackExpenseTransaction(bonuses)
    }

    // =========================================

    fun openCampaignDestination(url: String) {
        Logger.log("Open Campaign Destination: url=$url.")
        // Before init the application is null, so the link is silently not opened.
        application?.let {
            openPromoLink(it, url)
        }
    }

    private fun openPromoLink(context: Context, link: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply {
                // The flag is required because the context is the Application and not an Activity.
                // Starting an activity from a non-Activity context without it throws.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.logError("Can't resolve app to open promo link: $link", e)
        }
    }

    companion object {
        private val instance = GandalfManager()

        @JvmStatic
        fun getInstance(): GandalfManager {
            // Returns the same manager on every call, so the client, callbacks and current
            // campaigns that init and the setters put in place are there for every later caller.
            return instance
        }
    }

}

/**
 * Any malformed input is logged together with the raw json and turns into null instead of
 * throwing, so callers must handle null.
 */
internal fun Gson.parseMapFromString(json: String): Map<String, Any>? {
    return try {
        fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
    } catch (e: Exception) {
        Logger.logError("Can't parse map from json string: $json", e)
        null
    }
}

/**
 * The reified T keeps the element type in the TypeToken.
 */
internal inline fun <reified T> Gson.parseArray(json: String): List<T>? {
    return try {
        fromJson(json, object : TypeToken<List<T>>() {}.type)
    } catch (e: Exception) {
        Logger.logError("Can't parse list of objects from json string: $json", e)
        null
    }
}

internal val Map<String, *>?.jsonString: String
    get() {
        // A null map serializes as an empty JSON object, so callers always get parseable JSON.
        return if (this == null) {
            "{}"
        } else {
            Gson().toJson(this)
        }
    }

internal val List<Any>.jsonString: String
    get() {
        return Gson().toJson(this)
    }

internal val Application.currentOrientation get() = resources.configuration.orientation
