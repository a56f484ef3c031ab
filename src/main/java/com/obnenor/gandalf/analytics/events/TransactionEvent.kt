/*
 * Builds one flat, Gson-serializable record of a transaction by copying fields from several source
 * objects: the transaction, its bonus and resulting balance, an optional impression, an optional
 * product, subscription and in-app status strings, level state and the session number. Callers
 * normally go through create, which reads each source and passes its values by name to the
 * constructor. The timestamp is never passed by create, so it takes its default from
 * currentTimeIntervalMillis at the moment the event is built.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.analytics.model.BonusInfo
import com.obnenor.gandalf.analytics.model.LevelStateInfo
import com.obnenor.gandalf.analytics.model.ProductInfo
import com.obnenor.gandalf.analytics.model.Transaction
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.utils.extensions.currentTimeIntervalMillis
import com.google.gson.annotations.SerializedName

/**
 * The JSON keys mix snake_case and camelCase exactly as written in each SerializedName, so
 * renaming a property leaves the payload unchanged but editing an annotation changes it. Because
 * timestamp has a default yet sits before mode, maxLevel and level, a positional call must still
 * supply it; only named arguments, as in create, can skip it.
 */
data class TransactionEvent(
    @SerializedName("transaction_id")
    val transactionId: String,
    @SerializedName("transaction_type")
    val transactionType: String,
    @SerializedName("transaction_source")
    val transactionSource: String?,
    @SerializedName("bonus_type")
    val bonusType: String,
    @SerializedName("bonus_value")
    val bonusValue: Int,
    @SerializedName("bonus_balance")
    val bonusBalance: Int,
    @SerializedName("campaignName")
    val campaignName: String?,
    @SerializedName("impressionNumber")
    val impressionNumber: Int?,
    @SerializedName("sessionImpressionNumber")
    val sessionImpressionNumber: Int?,
    @SerializedName("campaignTypeImpressionNumber")
    val campaignTypeImpressionNumber: Int?,
    @SerializedName("campaignTypeSessionImpressionNumber")
    val campaignTypeSessionImpressionNumber: Int?,
    @SerializedName("eventName")
    val eventName: String?,
    @SerializedName("eventNumber")
    val eventNumber: Int?,
    @SerializedName("sessionEventNumber")
    val sessionEventNumber: Int?,
    @SerializedName("sessionNumber")
    val sessionNumber: Int?,
    @SerializedName("isDefaultConfig")
    val isDefault: Boolean?,
    @SerializedName("product_id")
    val productId: String?,
    @SerializedName("price")
    val price: String?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("subscriptionStatus")
    val subscriptionStatus: String,
    @SerializedName("inAppStatus")
    val inAppStatus: String,
    @SerializedName("timestamp")
    val timestamp: Double = currentTimeIntervalMillis,
    @SerializedName("mode")
    val mode: String?,
    @SerializedName("maxLevel")
    val maxLevel: Int?,
    @SerializedName("level")
    val level: Int?
) {

    // Holds the factory that maps the domain objects onto the event's flat fields.
    companion object {
        /**
         * Null impression or product turns every field they feed into null rather than failing.
         * For example, with no impression, campaignName, the four impression counters, eventName,
         * eventNumber, sessionEventNumber and isDefault are all null, while sessionNumber still
         * comes from its own argument. Enums and status objects are reduced to strings here
         * (type.key, stringValue), and levelState is required, so mode, maxLevel and level are
         * copied as given.
         */
        fun create(
            info: Transaction,
            bonus: BonusInfo,
            sessionNumber: Int,
            impression: Impression? = null,
            product: ProductInfo? = null,
            subscription: SubscriptionState,
            inApp: InAppStatus,
            levelState: LevelStateInfo
        ) =
            TransactionEvent(
                transactionId = info.id,
                transactionType = info.type.key,
                transactionSource = info.source,
                bonusType = bonus.name,
                bonusValue = bonus.quantity,
                bonusBalance = bonus.finalBalance,
                campaignName = impression?.campaignName,
                impressionNumber = impression?.impressionNumber,
                sessionImpressionNumber = impression?.sessionImpressionNumber,
                campaignTypeImpressionNumber = impression?.campaignTypeImpressionNumber,
                campaignTypeSessionImpressionNumber = impression?.campaignTypeSessionImpressionNumber,
                eventName = impression?.eventName,
                eventNumber = impression?.eventNumber,
                sessionEventNumber = impression?.sessionEventNumber,
                sessionNumber = sessionNumber,
                isDefault = impression?.isDefaultConfig,
                productId = product?.productId,
                price = product?.price,
                currency = product?.currency,
                subscriptionStatus = subscription.stringValue,
                inAppStatus = inApp.stringValue,
                mode = levelState.mode,
                maxLevel = levelState.maxLevel,
                level = levelState.level
            )
    }
}
