/*
 * Holds a campaign of unrecognised type, keeping only its type and info and logging it on
 * creation.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.utils.Logger

/**
 * Dummy object without additional fields
 */
internal data class UnsupportedCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
) : Campaign() {

    init {
        Logger.log("Unsupported campaign detected (=$info)")
    }

    /**
     * newNested is ignored, since this class stores no nested campaigns.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?): UnsupportedCampaign = this.copy()
}
