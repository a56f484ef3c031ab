/*
 * Holds one event's settings as read from JSON by Gson. Each field takes the value of the key
 * named in its SerializedName, and a key missing from the JSON leaves its field at the default.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.EventParam
import com.google.gson.annotations.SerializedName

open class Event {
    /**
     * Gson sets this field through reflection, and reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("id")
    lateinit var id: String

    @SerializedName("period_limit")
    var periodLimit: Int? = null

    @SerializedName("period")
    var periodInMinutes: Long? = null

    @SerializedName("session_limit")
    var sessionLimit: Int? = null

    @SerializedName("params")
    var params: List<EventParam>? = null

    @SerializedName("app_version")
    var version: Positioning? = null

    @SerializedName("global")
    var global: Positioning? = null

    @SerializedName("daily")
    var daily: Positioning? = null

    @SerializedName("session")
    var session: Positioning? = null

    @SerializedName("session_rv_limit")
    var sessionRewardLimit: Int? = null
        /**
         * Gson writes the backing field directly, so this private setter, like the other reward
         * and bonus limits, only stops Kotlin code from changing the value after parsing.
         */
        private set

    @SerializedName("session_bonus_limit")
    var sessionBonusLimit: Int? = null
        private set

    @SerializedName("daily_limit")
    var dailyLimit: Int? = null

    @SerializedName("daily_rv_limit")
    var dailyRewardLimit: Int? = null
        private set

    @SerializedName("global_click_limit")
    var globalClickLimit: Int? = null

    @SerializedName("daily_bonus_limit")
    var dailyBonusLimit: Int? = null
        private set

    @SerializedName("global_limit")
    var globalLimit: Int? = null

    @SerializedName("global_rv_limit")
    var globalRewardLimit: Int? = null
        private set

    @SerializedName("global_bonus_limit")
    var globalBonusLimit: Int? = null
        private set

    @SerializedName("event_in_session")
    var eventInSession: SessionPositioning? = null
}
