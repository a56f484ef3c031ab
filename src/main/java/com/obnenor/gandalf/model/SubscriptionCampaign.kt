/*
 * Models a subscription campaign with a creative whose product list is derived from its nested
 * campaigns.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

open class SubscriptionCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: List<NestedCampaign>
) : Campaign(), ICampaignWithCreative, ICampaignWithProducts {

    /**
     * Recomputed on each read: one product per nested campaign, in the same order, with a null
     * card creative when that campaign has no creative model.
     */
    override val products: List<CampaignSubscriptionProduct>
        get() = nestedCampaigns.map {
            CampaignSubscriptionProduct(
                it.productId,
                it.productContext,
                it.creativeModel?.let { creativeModel -> creativeModel.cardCreative })
        }

    /**
     * A null argument keeps the current nested campaigns.
     */
    override fun copyCampaign(nestedCampaigns: List<NestedCampaign>?): SubscriptionCampaign {
        return SubscriptionCampaign(
            type,
            info,
            creative,
            nestedCampaigns ?: this.nestedCampaigns
        )
    }
}
