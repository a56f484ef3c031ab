/*
 * Impression caps read by Gson at global, daily, session and period scope. The daily cap accepts
 * either the "daily" or the "day" key.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class ImpressionLimit {
    @SerializedName("global")
    var globalLimit: Int? = null

    @SerializedName(value = "daily", alternate = ["day"])
    var dailyLimit: Int? = null

    @SerializedName("session")
    var sessionLimit: Int? = null

    @SerializedName("period_limit")
    var periodLimit: Int? = null

    @SerializedName("period")
    var periodInMinutes: Long? = null
}
