/*
 * Builds a Gson-serializable purchase record that merges four sources: the impression's campaign
 * and counter data, the purchased product and transaction, the caller's subscription and in-app
 * status strings, and the level state. Callers go through create, which copies each field from its
 * source. The annotations fix the JSON keys, some snake_case such as product_id and
 * transaction_id, others camelCase. The timestamp comes from no input: it defaults to
 * currentTimeIntervalMillis at the moment the instance is constructed.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.analytics.model.LevelStateInfo
import com.obnenor.gandalf.analytics.model.PurchaseInfo
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

/**
 * The isDefault property is written under the key isDefaultConfig, so renaming the property leaves
 * the JSON unchanged. transactionId, parameters, mode, maxLevel and level are nullable, and Gson
 * with default settings omits null fields from its output.
 */
data class ProductPurchaseEvent(
    @SerializedName("campaignName")
    val campaignName: String,
    @SerializedName("impressionNumber")
    val impressionNumber: Int,
    @SerializedName("sessionImpressionNumber")
    val sessionImpressionNumber: Int,
    @SerializedName("campaignTypeImpressionNumber")
    val campaignTypeImpressionNumber: Int,
    @SerializedName("campaignTypeSessionImpressionNumber")
    val campaignTypeSessionImpressionNumber: Int,
    @SerializedName("eventName")
    val eventName: String,
    @SerializedName("eventNumber")
    val eventNumber: Int,
    @SerializedName("sessionEventNumber")
    val sessionEventNumber: Int,
    @SerializedName("sessionNumber")
    val sessionNumber: Int,
    @SerializedName("isDefaultConfig")
    val isDefault: Boolean,
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("transaction_id")
    val transactionId: String?,
    @SerializedName("subscriptionStatus")
    val subscriptionStatus: String,
    @SerializedName("inAppStatus")
    val inAppStatus: String,
    @SerializedName("timestamp")
    val timestamp: Double = currentTimeIntervalMillis,
    @SerializedName("parameters")
    val parameters: Map<String, String>? = null,
    @SerializedName("mode")
    val mode: String?,
    @SerializedName("maxLevel")
    val maxLevel: Int?,
    @SerializedName("level")
    val level: Int?
) {
    companion object {
        const val PURCHASE_INFO = "purchase_info"

        /**
         * price and currency fall back to an empty string when the product has none, so those keys
         * always hold strings, while a null transactionId passes through unchanged. timestamp is
         * left to its default, so it records the time of construction, not the time of purchase.
         */
        fun create(
            impression: Impression,
            purchase: PurchaseInfo,
            subscription: String,
            inApp: String,
            levelState: LevelStateInfo
        ) = ProductPurchaseEvent(
            campaignName = impression.campaignName,
            impressionNumber = impression.impressionNumber,
            sessionImpressionNumber = impression.sessionImpressionNumber,
            campaignTypeImpressionNumber = impression.campaignTypeImpressionNumber,
            campaignTypeSessionImpressionNumber = impression.campaignTypeSessionImpressionNumber,
            eventName = impression.eventName,
            eventNumber = impression.eventNumber,
            sessionEventNumber = impression.sessionEventNumber,
            sessionNumber = impression.sessionNumber,
            isDefault = impression.isDefaultConfig,
            productId = purchase.product.productId,
            price = purchase.product.price ?: "",
            currency = purchase.product.currency ?: "",
            transactionId = purchase.transactionId,
            subscriptionStatus = subscription,
            inAppStatus = inApp,
            parameters = impression.parameters,
            mode = levelState.mode,
            maxLevel = levelState.maxLevel,
            level = levelState.level
        )

    }
}
