/*
 * Builds a GDFSubscriptionCampaign from a SubscriptionCampaign, copying the name and converting
 * type and creative through their from factories. The products are each mapped by
 * GDFCampaignProduct.from and stored together as one jsonString.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFSubscriptionCampaign(
    name: String,
    type: GDFCampaignType,
    val screen: GDFCampaignScreen,
    val products: String
) : GDFCampaign(type, name) {
    companion object {
        fun from(campaign: SubscriptionCampaign): GDFSubscriptionCampaign {
            return GDFSubscriptionCampaign(
                campaign.name,
                GDFCampaignType.from(campaign.type),
                GDFCampaignScreen.from(campaign.creative),
                campaign.products.map { GDFCampaignProduct.from(it) }.jsonString
            )
        }
    }
}
