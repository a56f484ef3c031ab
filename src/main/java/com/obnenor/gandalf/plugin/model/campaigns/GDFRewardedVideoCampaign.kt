/*
 * Builds a GDFRewardedVideoCampaign from a RewardedVideoCampaign, copying the name and converting
 * type and creative through their from factories. Each product goes through
 * GDFCampaignProduct.from, and the whole list is stored as one jsonString.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.RewardedVideoCampaign
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFRewardedVideoCampaign(
    name: String,
    type: GDFCampaignType,
    val screen: GDFCampaignScreen,
    val products: String
) : GDFCampaign(type, name) {
    companion object {
        fun from(campaign: RewardedVideoCampaign): GDFRewardedVideoCampaign {
            return GDFRewardedVideoCampaign(
                campaign.name,
                GDFCampaignType.from(campaign.type),
                GDFCampaignScreen.from(campaign.creative),
                campaign.products.map { GDFCampaignProduct.from(it) }.jsonString
            )
        }
    }

}
