/*
 * Builds a GDFNotificationCampaign from a NotificationCampaign, keeping the name and converting
 * type and creative through GDFCampaignType.from and GDFCampaignScreen.from.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

/**
 * The parameters come in the order name, type, but GDFCampaign receives them as type, name.
 */
class GDFNotificationCampaign(
    name: String,
    type: GDFCampaignType,
    val screen: GDFCampaignScreen
) : GDFCampaign(type, name) {
    companion object {
        fun from(campaign: NotificationCampaign): GDFNotificationCampaign {
            return GDFNotificationCampaign(
                campaign.name,
                GDFCampaignType.from(campaign.type),
                GDFCampaignScreen.from(campaign.creative)
            )
        }
    }

}
