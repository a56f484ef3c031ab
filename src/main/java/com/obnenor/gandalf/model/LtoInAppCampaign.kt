/*
 * In-app campaign that also carries an LtoContext and exposes it through ILtoCampaign.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

/**
 * Campaign with lto context
 */
class LtoInAppCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    nestedCampaigns: List<NestedCampaign>,
    override val ltoContext: LtoContext
): InAppCampaign(
    type = type,
    info = info,
    creative = creative,
    nestedCampaigns = nestedCampaigns
), ILtoCampaign {

    /**
     * Reuses the inherited name.
     */
    override val offerName: String
        get() = name

    /**
     * The copy keeps type, info, creative and the same LtoContext instance, and a null newNested
     * keeps the current nested campaigns.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?): LtoInAppCampaign {
        return LtoInAppCampaign(
            type = type,
            info = info,
            creative = creative,
            nestedCampaigns = newNested ?: nestedCampaigns,
            ltoContext = ltoContext
        )
    }
}
