/*
 * Product kinds that Gson matches by their *_product_id strings through @SerializedName. Renaming
 * a constant leaves parsing unchanged, but editing an annotation value changes which JSON strings
 * match.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

enum class ProductType {
    @SerializedName("consumable_product_id")
    CONSUMABLE,
    @SerializedName("non_consumable_product_id")
    NON_CONSUMABLE,
    @SerializedName("subscription_product_id")
    SUBSCRIPTION,
    @SerializedName("rewarded_product_id")
    REWARDED,
    @SerializedName("bonus_product_id")
    BONUS,
    @SerializedName("info_product_id")
    INFO,
    @SerializedName("external_product_id")
    EXTERNAL_LINK,
    @SerializedName("deeplink_product_id")
    DEEP_LINK
}
