/*
 * Builds a plugin in-app campaign from the internal model. The name passes through unchanged, the
 * type goes through GDFCampaignType.from, the creative becomes a GDFCampaignScreen, and each
 * product is mapped through GDFCampaignProduct.from before the whole list is serialized into one
 * JSON string.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFInAppCampaign(
        name: String,
        type: GDFCampaignType,
        val screen: GDFCampaignScreen,
        val products: String,
) : GDFCampaign(type, name) {

    companion object {
        fun from(campaign: InAppCampaign): GDFInAppCampaign {
            val name = campaign.name
            val type = GDFCampaignType.from(campaign.type)
            val screen = GDFCampaignScreen.from(campaign.creative)
            val products = campaign.products.map { GDFCampaignProduct.from(it) }
            val jsonString = products.jsonString
            return GDFInAppCampaign(
                    name,
                    type,
                    screen,
                    jsonString
            )
        }
    }
}
