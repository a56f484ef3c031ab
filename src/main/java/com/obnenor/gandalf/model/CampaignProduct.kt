/*
 * Products offered inside a campaign, built as a sealed base with an id, a context map and an
 * optional card creative. A factory turns a NestedCampaign into the subclass that matches its
 * ProductType. parsedContext gives typed access to the context by writing the map to JSON with
 * Gson and handing that JSON to parseJsonString.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson

sealed class CampaignProduct {
    abstract val productId: String
    /**
     * Values may be null here, while CampaignInfoProduct narrows the type to Map<String, Any>,
     * which Kotlin allows because Map is covariant in its value type.
     */
    abstract val productContext: Map<String, Any?>
    abstract val creative: CardCreative?

    /**
     * productContext parsed into Gson obtained object
     */
    fun <T> parsedContext(classOfT: Class<T>) : T? =
        with (Gson()) {
            // A new Gson is built on each call, and the result depends on how Gson writes each map
            // value and how parseJsonString reads it back.
            parseJsonString(toJson(productContext), classOfT)
        }

    companion object {
        /**
         * Picks the subclass by type only and fills gaps with defaults instead of failing.
         */
        internal fun createFromModel(campaign: NestedCampaign): CampaignProduct? {

            return when (campaign.type) {
                // Both in-app kinds share one class and keep the type to tell them apart.
                ProductType.CONSUMABLE,
                ProductType.NON_CONSUMABLE ->
                    CampaignInAppProduct(
                        campaign.productId,
                        campaign.productContext,
                        campaign.creativeModel?.cardCreative,
                        campaign.type
                    )
                ProductType.SUBSCRIPTION ->
                    CampaignSubscriptionProduct(
                        campaign.productId,
                        campaign.productContext,
                        campaign.creativeModel?.cardCreative
                    )
                // A missing linkUrl becomes an empty string, so link products always hold a
                // non-null URL.
                ProductType.DEEP_LINK ->
                    CampaignDeepLinkProduct(
                        campaign.productId,
                        campaign.productContext,
                        campaign.creativeModel?.cardCreative,
                        campaign.linkUrl.orEmpty()
                    )
                ProductType.EXTERNAL_LINK ->
                    CampaignExternalLinkProduct(
                        campaign.productId,
                        campaign.productContext,
                        campaign.creativeModel?.cardCreative,
                        campaign.linkUrl.orEmpty()
                    )
                ProductType.REWARDED ->
                    CampaignRewardedProduct(
                        campaign.productId,
                        campaign.productContext,
                        campaign.creativeModel?.cardCreative,
                        campaign.count ?: 0
                    )
                ProductType.INFO ->
                    CampaignInfoProduct(
                        campaign.productId,
                        campaign.productContext,
                        campaign.creativeModel?.cardCreative
                    )
                ProductType.BONUS ->
                    CampaignBonusProduct(
                        campaign.productId,
                        campaign.productContext,
                        campaign.creativeModel?.cardCreative
                    )
                // A nested campaign with no type gives no product, so callers must handle null.
                null -> null
            }
        }
    }
}
