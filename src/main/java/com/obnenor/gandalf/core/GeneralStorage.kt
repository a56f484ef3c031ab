/*
 * Persists general state as typed properties over one preferences file named by
 * GENERAL_PREFS_NAME, each property mapped to one key from the companion object. Getters read the
 * stored value and fall back to a fixed default when the key is absent, and setters write that
 * single key through prefs.edit. Collection helpers such as addPurchasedInAppProduct and
 * setProductReceiptDate read the current value, change a copy and write the whole value back.
 * mediaSource is a view over three separate keys, and productsByDate is kept as one JSON string
 * handled with Gson.
 */
package com.obnenor.gandalf.core

import android.content.Context
import com.obnenor.gandalf.utils.extensions.edit
import com.obnenor.gandalf.core.prefs.BasePrefsStorage
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.MediaSource
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.network.Environment
import com.obnenor.gandalf.utils.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class GeneralStorage(context: Context, private val version: String) :
    BasePrefsStorage(context, GENERAL_PREFS_NAME) {
    /**
     * An empty string means nothing has been stored yet, which callers cannot tell apart from a
     * stored empty value.
     */
    var firstInstalledVersion: String
        get() = prefs.getString(KEY_FIRST_INSTALLED_VERSION, "")!!
        set(version) = prefs.edit { putString(KEY_FIRST_INSTALLED_VERSION, version) }

    /**
     * 0 is the default and stands for no recorded launch.
     */
    var firstLaunchDate: Long
        get() = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0)
        set(firstLaunchDate) = prefs.edit {
            putLong(KEY_FIRST_LAUNCH_DATE, firstLaunchDate)
        }

    var globalSessionCounter: Int
        get() = prefs.getInt(KEY_SESSION_COUNTER, 0)
        set(count) = prefs.edit {
            putInt(KEY_SESSION_COUNTER, count)
        }

    /**
     * The key is the session counter key suffixed with the constructor's version, e.g. version
     * "2.1" gives "session_counter_2.1", so each new version starts counting from 0 while
     * globalSessionCounter uses the unsuffixed key.
     */
    var sessionsPerVersion: Int
        get() = prefs.getInt("${KEY_SESSION_COUNTER}_$version", 0)
        set(count) = prefs.edit {
            putInt("${KEY_SESSION_COUNTER}_$version", count)
        }

    var authToken: String
        get() = prefs.getString(KEY_AUTH_TOKEN, "")!!
        set(token) = prefs.edit {
            putString(KEY_AUTH_TOKEN, token)
        }

    /**
     * After removal the authToken getter falls back to an empty string again.
     */
    fun removeAuthToken() = prefs.edit {
        remove(KEY_AUTH_TOKEN)
    }

    var usedDefaultCampaignTypes: Set<String>
        get() = prefs.getStringSet(KEY_USED_DEFAULT_CAMPAIGNS, emptySet())!!
        set(usedDefaultCampaignTypes) = prefs.edit {
            putStringSet(KEY_USED_DEFAULT_CAMPAIGNS, usedDefaultCampaignTypes)
        }

    /**
     * Stored as a raw string; until something is written the getter returns the stringValue of
     * SubscriptionState.INACTIVE.
     */
    var subscriptionState: String
        get() = prefs.getString(KEY_SUBSCRIPTION_STATE, SubscriptionState.INACTIVE.stringValue)!!
        set(state) = prefs.edit {
            putString(KEY_SUBSCRIPTION_STATE, state)
        }

    var inAppStatus: String
        get() = prefs.getString(KEY_IN_APP_STATUS, InAppStatus.NEVER_PURCHASED.stringValue)!!
        set(state) = prefs.edit {
            putString(KEY_IN_APP_STATUS, state)
        }

    var authorizationStatus: String
        get() = prefs.getString(KEY_AUTHORIZATION_STATUS, AuthorizationStatus.UNKNOWN.stringValue)!!
        set(status) = prefs.edit {
            putString(KEY_AUTHORIZATION_STATUS, status)
        }

    var languageConfig: String
        get() = prefs.getString(KEY_LANGUAGE, "")!!
        set(language) = prefs.edit {
            putString(KEY_LANGUAGE, language)
        }

    var environment: Environment
        get() {
            // A missing key falls back to the name of PROD; the enum name is what gets stored and
            // is handed to Environment.fromValue on read.
            val storedEnv = prefs.getString(KEY_ENVIRONMENT, Environment.PROD.name)
            return Environment.fromValue(storedEnv!!)
        }
        
        set(value) = prefs.edit() { 
            putString(KEY_ENVIRONMENT, value.name) 
        }
    
    var clientId: String
        get() = prefs.getString(KEY_CLIENT_ID, "")!!
        set(value) = prefs.edit() { 
            putString(KEY_CLIENT_ID, value) 
        }

    var purchasedInAppProducts: Set<String>
        get() = prefs.getStringSet(KEY_PURCHASED_INAPPS, emptySet())!!
        set(purchasedInAppProducts) = prefs.edit {
            putStringSet(KEY_PURCHASED_INAPPS, purchasedInAppProducts)
        }

    /**
     * Copies the stored set before adding so the set returned by the getter is not mutated, then
     * writes the whole set back; adding an id already present leaves the stored set unchanged.
     */
    fun addPurchasedInAppProduct(productId: String) {
        val products = purchasedInAppProducts.toMutableSet()
        products.add(productId)
        purchasedInAppProducts = products
    }

    var purchasedSubsProducts: Set<String>
        get() = prefs.getStringSet(KEY_PURCHASED_SUBS, emptySet())!!
        set(purchasedSubsProducts) = prefs.edit {
            putStringSet(KEY_PURCHASED_SUBS, purchasedSubsProducts)
        }

    /**
     * Same copy, add and write-back sequence as addPurchasedInAppProduct, applied to subscription
     * product ids.
     */
    fun addPurchasedSubsProduct(productId: String) {
        val products = purchasedSubsProducts.toMutableSet()
        products.add(productId)
        purchasedSubsProducts = products
    }

    /**
     * Null when no referrer has been stored.
     */
    var referrerId: String?
        get() = prefs.getString(KEY_REFERRER, null)
        set(referrer) = prefs.edit {
            putString(KEY_REFERRER, referrer)
        }

    var turnOffGeoIP: Boolean
        get() = prefs.getBoolean(KEY_GEO_IP, false)
        set(turnOffGeoIP) = prefs.edit {
            putBoolean(KEY_GEO_IP, turnOffGeoIP)
        }

    /**
     * Defaults to true until something stores false.
     */
    var shouldUpdateEventCounters: Boolean
        get() = prefs.getBoolean(KEY_UPDATE_EVENT_COUNTERS, true)
        set(update) = prefs.edit {
            putBoolean(KEY_UPDATE_EVENT_COUNTERS, update)
        }

    var lastDailyResetMillis: Long
        get() = prefs.getLong(KEY_LAST_DAILY_RESET_TIME, 0)
        set(lastTime) = prefs.edit {
            putLong(KEY_LAST_DAILY_RESET_TIME, lastTime)
        }

    /**
     * Null when absent; this and the next two keys back mediaSource.
     */
    var sourceNetwork: String?
        get() = prefs.getString(KEY_SOURCE_NETWORK, null)
        set(network) = prefs.edit {
            putString(KEY_SOURCE_NETWORK, network)
        }

    var sourceCampaign: String?
        get() = prefs.getString(KEY_SOURCE_CAMPAIGN, null)
        set(campaign) = prefs.edit {
            putString(KEY_SOURCE_CAMPAIGN, campaign)
        }

    var sourceAdGroup: String?
        get() = prefs.getString(KEY_SOURCE_AD_GROUP, null)
        set(adGroup) = prefs.edit {
            putString(KEY_SOURCE_AD_GROUP, adGroup)
        }

    /**
     * Combines three separately stored keys; the setter performs three separate writes, one per
     * field of the given source.
     */
    var mediaSource: MediaSource
        get() = MediaSource(network = sourceNetwork, campaign = sourceCampaign, adGroup = sourceAdGroup)
        set(mediaSource){
            sourceNetwork = mediaSource.network
            sourceCampaign = mediaSource.campaign
            sourceAdGroup = mediaSource.adGroup
        }

    /**
     * A null default lets callers tell a never-stored value apart from an empty stored set.
     */
    var trackedAppInstalls: Set<String>?
        get() = prefs.getStringSet(KEY_TRACKED_APP_INSTALLS, null)
        set(installedApps) = prefs.edit {
            putStringSet(KEY_TRACKED_APP_INSTALLS, installedApps)
        }

    var firebaseInstanceId: String?
        get() = prefs.getString(KEY_APP_INSTANCE_ID, null)
        set(id) = prefs.edit {
            putString(KEY_APP_INSTANCE_ID, id)
        }

    /**
     * Product id to timestamp, kept as a single JSON string such as {"p1":5}.
     */
    var productsByDate: Map<String, Long>
        get() {
            val productsJson = prefs.getString(KEY_PRODUCTS_WITH_DATE, "")

            return try {
                val type = object : TypeToken<Map<String, Long>>() {}.type
                // A missing key yields an empty string, which Gson parses to null, so the elvis
                // falls back to an empty map; malformed JSON throws and is logged in the catch
                // below.
                val map = Gson().fromJson(productsJson, type) as? Map<String, Long>
                map ?: emptyMap()
            }catch (ex: Exception) {
                Logger.logError("Can't parse json string: $productsJson", ex)
                emptyMap()
            }
        }

        /**
         * Private so that setProductReceiptDate is the only writer and the JSON shape stays under
         * this class's control.
         */
        private set(productsWithDate) = prefs.edit {
            putString(KEY_PRODUCTS_WITH_DATE, Gson().toJson(productsWithDate))
        }

    /**
     * Copies the parsed map, sets or overwrites one entry and re-serializes everything, e.g.
     * {"a":1} with ("b",5) becomes {"a":1,"b":5}, and a later call with ("a",9) replaces 1 with 9.
     */
    fun setProductReceiptDate(productId: String, timestamp: Long) {
        val currentMap = HashMap(productsByDate)
        currentMap[productId] = timestamp

        productsByDate = currentMap
    }

    /**
     * These strings are the persisted key names; changing one leaves values stored under the old
     * name unreachable.
     */
    companion object {
        /**
         * Name of the preferences file passed to BasePrefsStorage, shared by every property in
         * this class.
         */
        private const val GENERAL_PREFS_NAME = "gandalf.general.prefs"

        private const val KEY_FIRST_INSTALLED_VERSION = "first_version"
        private const val KEY_FIRST_LAUNCH_DATE = "first_launch"
        private const val KEY_SESSION_COUNTER = "session_counter"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_IN_APP_STATUS = "in_app_status"
        private const val KEY_AUTHORIZATION_STATUS = "authorization_status"
        private const val KEY_LANGUAGE = "language_config"
        private const val KEY_PURCHASED_INAPPS = "purch_products"
        private const val KEY_PURCHASED_SUBS = "purch_subs_products"
        private const val KEY_REFERRER = "referrer"
        private const val KEY_GEO_IP = "geo_ip"
        private const val KEY_UPDATE_EVENT_COUNTERS = "update_event_counters"
        private const val KEY_LAST_DAILY_RESET_TIME = "last_daily_reset_time"
        private const val KEY_SOURCE_NETWORK = "source_network_name"
        private const val KEY_SOURCE_CAMPAIGN = "source_campaign_name"
        private const val KEY_SOURCE_AD_GROUP = "source_ad_group"
        private const val KEY_TRACKED_APP_INSTALLS = "tracked_app_installs"
        private const val KEY_USED_DEFAULT_CAMPAIGNS = "used_default_campaigns"
        private const val KEY_SUBSCRIPTION_STATE = "subscription_state"
        private const val KEY_PRODUCTS_WITH_DATE = "purch_products_with_date"
        private const val KEY_APP_INSTANCE_ID = "app_instance_id"
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_CLIENT_ID = "client_id"
    }
}
