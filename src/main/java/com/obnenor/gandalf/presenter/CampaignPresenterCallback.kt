/*
 * Callback contract through which a campaign presenter reports dialog closing and, per campaign
 * type, impressions, impression failures with a reason, clicks and closes.
 */
package com.obnenor.gandalf.presenter

import com.obnenor.gandalf.model.CampaignType

internal interface CampaignPresenterCallback {
    fun onDialogClose()
    fun onCampaignImpression(type: CampaignType)
    fun onCampaignImpressionFail(campaignType: CampaignType, reason: String)
    fun onCampaignClick(type: CampaignType)
    fun onCampaignClose(type: CampaignType)
}
