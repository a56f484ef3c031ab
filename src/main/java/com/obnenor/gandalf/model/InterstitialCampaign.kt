/*
 * Campaign model that pairs type and info with a Splashscreen.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Splashscreen

data class InterstitialCampaign internal constructor(
    override val type: CampaignType,
    override val info: CampaignInfo,
    val splash: Splashscreen
): Campaign() {

    override fun copyCampaign(newNested: List<NestedCampaign>?): InterstitialCampaign {
        // newNested is ignored, and copy() keeps every field unchanged.
        return copy()
    }
}
