/*
 * Defines the base plugin campaign and the factory that turns any library Campaign into its plugin
 * counterpart. The factory checks the runtime type and hands off to the matching subclass's own
 * from method. Any campaign kind it does not recognise becomes a plain GDFCampaign carrying only
 * the converted type and the name.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.BannerCampaign
import com.obnenor.gandalf.model.BonusCampaign
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.MixedCampaign
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.RewardedVideoCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

/**
 * Open, so each campaign kind can add its own fields, such as position or screen, on top of type
 * and name.
 */
open class GDFCampaign(val type: GDFCampaignType, val name: String) {
    companion object {
        fun from(campaign: Campaign): GDFCampaign {
            // Branches are tested from top to bottom, so a class matching two listed types would
            // take the first branch. The else branch keeps any other Campaign subtype from
            // throwing here.
            return when (campaign) {
                is InterstitialCampaign -> GDFInterstitialCampaign.from(campaign)
                is SubscriptionCampaign -> GDFSubscriptionCampaign.from(campaign)
                is RewardedVideoCampaign -> GDFRewardedVideoCampaign.from(campaign)
                is InAppCampaign -> GDFInAppCampaign.from(campaign)
                is PromoCampaign -> GDFPromoCampaign.from(campaign)
                is BannerCampaign -> GDFBannerCampaign.from(campaign)
                is NotificationCampaign -> GDFNotificationCampaign.from(campaign)
                is BonusCampaign -> GDFBonusCampaign.from(campaign)
                is MixedCampaign -> GDFMixedCampaign.from(campaign)
                else -> GDFCampaign(GDFCampaignType.from(campaign.type), campaign.name)
            }
        }
    }
}
