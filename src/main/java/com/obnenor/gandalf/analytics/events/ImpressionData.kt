/*
 * Holds ad impression fields read from an untyped map. createFromMap serializes the map to JSON
 * with Gson and parses the JSON back into this class through parseJsonString, so each value lands
 * in the field whose SerializedName matches its key.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ImpressionData(
    @SerializedName("id")
    val id: String?,
    @SerializedName("adgroup_id")
    val adGroupId: String?,
    @SerializedName("adgroup_name")
    val adGroupName: String?,
    @SerializedName("adgroup_priority")
    val adGroupPriority: Int?,
    @SerializedName("adgroup_type")
    val adGroupType: String?,
    @SerializedName("adunit_format")
    val adUnitFormat: String?,
    @SerializedName("adunit_id")
    val adUnitId: String?,
    @SerializedName("adunit_name")
    val adUnitName: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("network_name")
    val networkName: String?,
    @SerializedName("network_placement_id")
    val networkPlacementId: String?,
    @SerializedName("precision")
    val precision: String?,
    @SerializedName("publisher_revenue")
    val publisherRevenue: Double?,
    @SerializedName("impression_id")
    val impressionId: String?
) {

    companion object {
        /**
         * Gson ignores keys that have no matching field. Fields whose key is absent stay null,
         * since every property is nullable. The result is whatever parseJsonString returns, which
         * may be null.
         */
        fun createFromMap(
            map: Map<String, Any>
        ): ImpressionData? {
            val gson = Gson()
            val jsonString = gson.toJson(map)

            return gson.parseJsonString(
                jsonString = jsonString,
                classOfT = ImpressionData::class.java
            )
        }
    }
}
