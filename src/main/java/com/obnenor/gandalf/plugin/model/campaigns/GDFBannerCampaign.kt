/*
 * Wraps a library banner campaign as a plugin campaign. It keeps the name and converts the type
 * and position through their own mappers.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.BannerCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFBannerCampaign(name: String, type: GDFCampaignType, val position: GDFBannerPosition): GDFCampaign(type, name) {
    companion object {
        internal fun from(campaign: BannerCampaign): GDFBannerCampaign {
            return GDFBannerCampaign(campaign.name, GDFCampaignType.from(campaign.type), GDFBannerPosition.from(campaign.position))
        }
    }
}
