/*
 * Holds ad impression revenue fields under the JSON names listed. createFromMap builds it by
 * turning an untyped map into JSON with Gson and parsing that JSON into this class, so only keys
 * matching those names fill fields and any other field is left null.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ApplovinImpressionData(
    @SerializedName("adUnitId")
    val adUnitId: String?,

    @SerializedName("networkName")
    val networkName: String?,

    @SerializedName("impression_id")
    val impressionId: String?,

    @SerializedName("publisher_revenue")
    val publisherRevenue: Double?,

    @SerializedName("precision")
    val revenuePrecision: String?,
) {
    companion object {
        fun createFromMap(map: Map<String, Any>): ApplovinImpressionData? {
            val gson = Gson()
            val json = gson.toJson(map)
            return gson.parseJsonString(json, ApplovinImpressionData::class.java)
        }
    }
}
