/*
 * Keeps two layers of feature values, remote and default, each built from parsed FeatureConfig
 * entries by taking, per key, the first option whose trigger matches the current subscription,
 * in-app, authorization, referrer and purchase state. setupFeatures or setupDefaultFeatures must
 * run before any getter, or checkInitialization throws. Changing a status property, or calling
 * onProductPurchase, rebuilds both layers and emits one update if either map changed. Getters read
 * the remote layer first, then the default layer, and otherwise log an error and return a typed
 * fallback.
 */
package com.obnenor.gandalf.features

import com.obnenor.gandalf.core.CampaignsTracker
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.features.model.FeatureConfig
import com.obnenor.gandalf.features.model.FeatureOption
import com.obnenor.gandalf.features.model.purchaseLimits
import com.obnenor.gandalf.features.model.referrerLimits
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.internal.isCorresponds
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal class FeaturesProvider(
    private val campaignsTracker: CampaignsTracker,
    generalStorage: GeneralStorage
) : Features {
    /**
     * The parsed configs stay kept so that both layers can be rebuilt whenever the trigger state
     * changes; all four fields stay null until their setup call.
     */
    private var featureConfig: Map<String, FeatureConfig>? = null
    private var defaultFeatureConfig: Map<String, FeatureConfig>? = null
    private var features: Map<String, Any?>? = null
    private var defaultFeatures: Map<String, Any?>? = null

    /**
     * Created without an initial value, so a subscriber sees nothing until the first change, and
     * after that receives the latest event on subscribing.
     */
    private val updateEventSubject = BehaviorSubject.create<Unit>()

    /**
     * Starts from the stored value; the setter rebuilds only when the new value differs, so
     * assigning the same value emits nothing.
     */
    var subscriptionStatus = SubscriptionState.fromValue(generalStorage.subscriptionState)
        set(value) {
            val old = field
            field = value
            if (old != value) {
                updateFeaturesOnTrigger()
            }
        }


    var inAppStatus = InAppStatus.fromValue(generalStorage.inAppStatus)
        set(value) {
            val old = field
            field = value
            if (old != value) {
                updateFeaturesOnTrigger()
            }
        }

    var authorizationStatus = AuthorizationStatus.fromValue(generalStorage.authorizationStatus)
        set(value) {
            val old = field
            field = value
            if (old != value) {
                updateFeaturesOnTrigger()
            }
        }

    var referrerId = generalStorage.referrerId
        set(value) {
            val old = field
            field = value
            if (old != value) {
                updateFeaturesOnTrigger()
            }
        }

    /**
     * The first call always reports a change, because the old value map is null and even an empty
     * result differs from null.
     */
    fun setupFeatures(rawFeatures: Map<String, Any?>) {
        featureConfig = parseFeatureConfig(rawFeatures)

        if (updateFeatureValues(featureConfig)) {
            updateEventSubject.onNext(Unit)
        }
    }

    fun setupDefaultFeatures(rawFeatures: Map<String, Any?>) {
        defaultFeatureConfig = parseFeatureConfig(rawFeatures)

        if (updateDefaultFeatureValues(defaultFeatureConfig)) {
            updateEventSubject.onNext(Unit)
        }
    }

    /**
     * Purchases are read from campaignsTracker only while options are evaluated, so nothing else
     * re-checks the purchaseLimits after a purchase.
     */
    fun onProductPurchase() {
        updateFeaturesOnTrigger()
    }

    private fun isInitialized(): Boolean {
        // Either layer is enough, so after setupDefaultFeatures alone the getters work while the
        // remote layer is still null.
        return (features != null) || (defaultFeatures != null)
    }

    override fun observeUpdate(): Observable<Unit> {
        return updateEventSubject
    }

    override fun getBoolean(key: String): Boolean {
        checkInitialization(key)
        // A value of the wrong type falls through to the default layer: a remote "true" String is
        // not a Boolean. The return inside run leaves the whole method.
        return (features?.get(key) as? Boolean)
            ?: (defaultFeatures?.get(key) as? Boolean)
            ?: run {
                logValueNotFoundError(key, "Boolean")
                return false
            }
    }

    override fun getString(key: String): String {
        checkInitialization(key)
        return (features?.get(key) as? String)
            ?: (defaultFeatures?.get(key) as? String)
            ?: run {
                logValueNotFoundError(key, "String")
                return ""
            }
    }

    override fun getLong(key: String): Long {
        checkInitialization(key)
        // Any Number is accepted; a Double 3.9 becomes 3 because toLong truncates.
        return (features?.get(key) as? Number)?.toLong()
            ?: (defaultFeatures?.get(key) as? Number)?.toLong()
            ?: run {
                logValueNotFoundError(key, "Long")
                return 0L
            }
    }

    override fun getDouble(key: String): Double {
        checkInitialization(key)
        return (features?.get(key) as? Number)?.toDouble()
            ?: (defaultFeatures?.get(key) as? Number)?.toDouble()
            ?: run {
                logValueNotFoundError(key, "Double")
                return 0.0
            }
    }

    override fun getCustom(key: String): Map<String, Any?> {
        checkInitialization(key)
        // Because of type erasure, the cast checks only that the value is a Map, not its key or
        // value types.
        return (features?.get(key) as? Map<String, Any?>)
            ?: (defaultFeatures?.get(key) as? Map<String, Any?>)
            ?: run {
                logValueNotFoundError(key, "Custom")
                return emptyMap<String, Any?>()
            }
    }

    override fun <T> getCustomObject(key: String, objectClass: Class<T>): T? {
        checkInitialization(key)
        // The map goes through JSON into objectClass; a null parse result falls through to the
        // default layer.
        return (features?.get(key) as? Map<String, Any?>)?.parsedObject(objectClass)
            ?: (defaultFeatures?.get(key) as? Map<String, Any?>)?.parsedObject(objectClass)
            ?: run {
                logValueNotFoundError(key, objectClass.name)
                return null
            }
    }

    override fun getCustomJsonData(key: String): String {
        checkInitialization(key)
        // Unlike the typed getters, this does no type check and serializes any non-null value; a
        // key mapped to null counts as missing.
        features?.get(key)?.let {
            return Gson().toJson(it)
        }
        defaultFeatures?.get(key)?.let {
            return Gson().toJson(it)
        }

        logValueNotFoundError(key, "CustomJson")
        return ""
    }

    override val allFeatures: Map<String, Any?>
        get() = features ?: emptyMap()

    override val allDefaultFeatures: Map<String, Any?>
        get() = defaultFeatures ?: emptyMap()

    private fun parseFeatureConfig(features: Map<String, Any?>) = features.mapValues {
        // A value counts as a full config only if it is a map with an "options" key; a plain value
        // such as true, a map without options, or a failed parse is wrapped as
        // FeatureConfig(value).
        val mayBeFeatureConfig = it.value as? Map<String, Any?>
        (if (mayBeFeatureConfig?.containsKey("options") == true) {
            mayBeFeatureConfig.parsedObject(FeatureConfig::class.java)
        } else null)
            ?: FeatureConfig(it.value)
    }

    private fun updateFeaturesOnTrigger() {
        // Both results are kept in vals, so neither rebuild is skipped, as it would be if they
        // were joined by ||; one event is sent even when both changed.
        val isValueUpdated = updateFeatureValues(featureConfig)
        val isDefaultValueUpdated = updateDefaultFeatureValues(defaultFeatureConfig)
        if (isValueUpdated || isDefaultValueUpdated) {
            updateEventSubject.onNext(Unit)
        }
    }

    private fun updateFeatureValues(config: Map<String, FeatureConfig>?): Boolean {
        val featureValues = buildFeatureValueMap(config)
        // Map equality is structural, so rebuilding the same values emits no event.
        if (this.features != featureValues) {
            features = featureValues
            return true
        } else {
            return false
        }
    }

    private fun updateDefaultFeatureValues(config: Map<String, FeatureConfig>?): Boolean {
        val featureValues = buildFeatureValueMap(config)
        if (defaultFeatures != featureValues) {
            defaultFeatures = featureValues
            return true
        } else {
            return false
        }
    }

    // Each feature takes the value of its first option whose trigger fits, or its default value.
    private fun buildFeatureValueMap(features: Map<String, FeatureConfig>?): Map<String, Any?> {
        // A null config gives an empty map. A matching option whose value is null also falls back
        // to defaultValue, because of the elvis.
        return features?.mapValues { item ->
            item.value.options.firstOrNull { isSuitable(it) }?.value ?: item.value.defaultValue
        } ?: emptyMap()
    }

    /**
     * Each trigger field is optional, and a null field sets no constraint; an option fits only
     * when every constraint present holds. The referrer and purchase limits are always checked.
     */
    private fun isSuitable(option: FeatureOption): Boolean {
        option.trigger.subscriptionStatus?.let {
            if (!it.isCorresponded(subscriptionStatus)) {
                return false
            }
        }
        option.trigger.inappStatus?.let {
            if (!it.isCorresponded(inAppStatus)) {
                return false
            }
        }
        option.trigger.authorizationStatus?.let {
            if (!it.isCorresponded(authorizationStatus)) {
                return false
            }
        }
        option.trigger.payingStatus?.let {
            // The paying condition is judged from the subscription and in-app states together.
            if (!it.isCorresponded(subscriptionStatus, inAppStatus)) {
                return false
            }
        }

        if (!option.trigger.referrerLimits.isCorresponds(referrerId)) {
            return false
        }

        if (!option.trigger.purchaseLimits.isCorresponds(campaignsTracker.allPurchasedProducts)) {
            return false
        }
        return true
    }

    private fun logValueNotFoundError(key: String, type: String) {
        Logger.logError("No value of type '$type' was found by key '$key'.")
    }

    private fun checkInitialization(key: String) {
        // check throws IllegalStateException with this message.
        check(isInitialized()) { "Can't access value for '$key'. Features were not initialized." }
    }
}

/**
 * Converts the map to a typed object by serializing it to JSON and parsing the result into
 * objectClass, using a new Gson instance each call.
 */
private fun <T> Map<String, Any?>.parsedObject(objectClass: Class<T>): T? {
    val gson = Gson()
    val json = gson.toJson(this)
    return gson.parseJsonString(json, objectClass)
}
