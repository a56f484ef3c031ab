/*
 * Gson-mapped bonus record whose JSON keys differ from its Kotlin property names, convertible to
 * the analytics BonusInfo model.
 */
package com.obnenor.gandalf.plugin.model

import androidx.annotation.Keep
import com.obnenor.gandalf.analytics.model.BonusInfo
import com.google.gson.annotations.SerializedName

@Keep
data class GDFBonusInfo(
        @SerializedName("BonusName")
        val name: String,
        @SerializedName("Quantity")
        val quantity: Int,
        @SerializedName("FinalBalance")
        val finalBalance: Int
) {
    /**
     * Fields are passed positionally, so their order must match the BonusInfo constructor.
     */
    fun mapInfo(): BonusInfo{
        return BonusInfo(name, quantity, finalBalance)
    }
}
