/*
 * Builds a plugin mixed campaign the same way as the in-app one: name passes through, the type is
 * mapped, the creative becomes a GDFCampaignScreen, and the products are converted one by one and
 * then serialized together into a single JSON string.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.MixedCampaign
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFMixedCampaign(
        name: String,
        type: GDFCampaignType,
        val screen: GDFCampaignScreen,
        val products: String
) : GDFCampaign(type, name) {

    companion object {
        /**
         * Marked internal, so only code in the same module can call it, unlike the public
         * GDFInAppCampaign.from.
         */
        internal fun from(campaign: MixedCampaign): GDFMixedCampaign {
            val name = campaign.name
            val type = GDFCampaignType.from(campaign.type)
            val screen = GDFCampaignScreen.from(campaign.creative)
            val products = campaign.products.map { GDFCampaignProduct.from(it) }
            val jsonString = products.jsonString
            return GDFMixedCampaign(
                    name,
                    type,
                    screen,
                    jsonString
            )
        }
    }
}
