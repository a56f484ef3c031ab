/*
 * Callback receiving a campaign's integer type and its name, kept through minification.
 */
package com.obnenor.gandalf.plugin

import androidx.annotation.Keep

@Keep
interface OnCampaignUpdateCallback {
    fun onUpdate(campaignType: Int, campaignName: String)
}
