/*
 * Wraps an internal interstitial campaign for the plugin by keeping its name, mapping its type
 * through GDFCampaignType.from and converting its splash into a GDFSplashscreen, with no products
 * or screen attached.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFInterstitialCampaign(
        name: String,
        type: GDFCampaignType,
        val splashscreen: GDFSplashscreen) : GDFCampaign(type, name) {

    companion object {
        fun from(campaign: InterstitialCampaign): GDFInterstitialCampaign {
            return GDFInterstitialCampaign(
                campaign.name,
                GDFCampaignType.from(campaign.type),
                GDFSplashscreen.from(campaign.splash)
            )
        }
    }
}
