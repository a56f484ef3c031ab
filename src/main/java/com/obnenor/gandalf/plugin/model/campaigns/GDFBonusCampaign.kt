/*
 * Converts a library bonus campaign into its plugin form, building the screen from the campaign's
 * creative.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.BonusCampaign
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFBonusCampaign(name: String, type: GDFCampaignType, val screen: GDFCampaignScreen, val products: String): GDFCampaign(type, name) {
    companion object {
        fun from(campaign: BonusCampaign): GDFBonusCampaign {
            // Each product is converted by GDFCampaignProduct.from, and the resulting list is
            // collapsed into one string through jsonString, so products holds text rather than a
            // list.
            return GDFBonusCampaign(
                    campaign.name,
                    GDFCampaignType.from(campaign.type),
                    GDFCampaignScreen.from(campaign.creative),
                    campaign.products.map { GDFCampaignProduct.from(it) }.jsonString
            )
        }
    }
}
