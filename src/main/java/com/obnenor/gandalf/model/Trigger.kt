/*
 * Gson-mapped trigger settings layered on Event: a priority-launch flag, several nullable
 * activation limits and an activation period, each bound to a JSON key through @SerializedName.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class Trigger : Event() {
    @SerializedName("is_priority_launch")
    var isPriorityLaunch: Boolean? = false

    @SerializedName("activation_daily_limit")
    var activationDailyLimit: Int? = null

    @SerializedName("activation_period_limit")
    var activationPeriodLimit: Int? = null

    @SerializedName("activation_period")
    var activationPeriodInMinutes: Long? = null

    @SerializedName("activation_session_limit")
    var activationSessionLimit: Int? = null

    @SerializedName("activation_global_limit")
    var activationGlobalLimit: Int? = null

    /**
     * Unlike the nullable limits above, this flag is non-null and defaults to false. It is filled
     * from the JSON key is_showing.
     */
    @SerializedName("is_showing")
    var showOnStart: Boolean = false
}
