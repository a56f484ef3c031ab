/*
 * Flattens every kind of library campaign product into one data class and tags it with an integer
 * type code instead of a subclass. The factory picks the code from the product's runtime type and
 * converts the optional card creative. It fills count or link only for the product kinds that
 * carry them. All other products keep the defaults of 0 and null.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.CampaignBonusProduct
import com.obnenor.gandalf.model.CampaignDeepLinkProduct
import com.obnenor.gandalf.model.CampaignExternalLinkProduct
import com.obnenor.gandalf.model.CampaignInAppProduct
import com.obnenor.gandalf.model.CampaignInfoProduct
import com.obnenor.gandalf.model.CampaignProduct
import com.obnenor.gandalf.model.CampaignRewardedProduct
import com.obnenor.gandalf.model.CampaignSubscriptionProduct

/**
 * productType holds a GDFProductType value code rather than the enum itself, so readers of this
 * class compare integers.
 */
data class GDFCampaignProduct(
        val productId: String,
        val productType: Int,
        val productContext: Map<String, Any>,
        val cardCreative: GDFCardCreative?,
        val count: Int = 0,
        val link: String? = null
) {
    companion object {
        /**
         * The when has no else branch, so CampaignProduct must be sealed. Adding a product kind
         * will not compile until it gets a branch here.
         */
        fun from(product: CampaignProduct): GDFCampaignProduct {
            // In-app products choose between the Consumable and NonConsumable codes by
            // isConsumable. Only rewarded products pass count. External link and deep link
            // products pass link by name, which skips count and leaves it at 0. A null creative
            // stays null instead of going through GDFCardCreative.from.
            return when (product) {
                is CampaignInAppProduct -> GDFCampaignProduct(
                        product.productId,
                        (if (product.isConsumable) GDFProductType.Consumable else GDFProductType.NonConsumable).value,
                        product.productContext,
                        product.creative?.let { GDFCardCreative.from(it) }
                )
                is CampaignRewardedProduct -> GDFCampaignProduct(
                        product.productId,
                        GDFProductType.Rewarded.value,
                        product.productContext,
                        product.creative?.let { GDFCardCreative.from(it) },
                        product.count
                )
                is CampaignSubscriptionProduct -> GDFCampaignProduct(
                        product.productId,
                        GDFProductType.Subscription.value,
                        product.productContext,
                        product.creative?.let { GDFCardCreative.from(it) }
                )
                is CampaignBonusProduct -> GDFCampaignProduct(
                        product.productId,
                        GDFProductType.Bonus.value,
                        product.productContext,
                        product.creative?.let { GDFCardCreative.from(it) }
                )
                is CampaignInfoProduct -> GDFCampaignProduct(
                        product.productId,
                        GDFProductType.Info.value,
                        product.productContext,
                        product.creative?.let { GDFCardCreative.from(it) }
                )
                is CampaignExternalLinkProduct -> GDFCampaignProduct(
                        product.productId,
                        GDFProductType.ExternalLink.value,
                        product.productContext,
                        product.creative?.let { GDFCardCreative.from(it) },
                        link = product.link
                )
                is CampaignDeepLinkProduct -> GDFCampaignProduct(
                        product.productId,
                        GDFProductType.DeepLink.value,
                        product.productContext,
                        product.creative?.let { GDFCardCreative.from(it) },
                        link = product.link
                )
            }
        }
    }
}
