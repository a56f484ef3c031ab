/*
 * Builds a GDFPromoCampaign from a PromoCampaign by copying the name and converting type,
 * destination and creative through their own from factories; unlike the other campaign wrappers
 * here, it takes type before name.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFPromoCampaign(
    type: GDFCampaignType,
    name: String,
    val destination: GDFPromoDestination,
    val screen: GDFCampaignScreen
) : GDFCampaign(type, name) {
    companion object {
        fun from(campaign: PromoCampaign): GDFPromoCampaign {
            return GDFPromoCampaign(
                GDFCampaignType.from(campaign.type),
                campaign.name,
                GDFPromoDestination.from(campaign.destination),
                GDFCampaignScreen.from(campaign.creative)
            )
        }
    }
}
