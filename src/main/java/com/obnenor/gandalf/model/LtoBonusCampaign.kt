/*
 * Bonus campaign that also carries an LtoContext and exposes it through ILtoCampaign.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

/** Campaign with lto context */
class LtoBonusCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    nestedCampaigns: List<NestedCampaign>,
    override val ltoContext: LtoContext
) : BonusCampaign(
    type,
    info,
    creative,
    nestedCampaigns
), ILtoCampaign {
    /**
     * Reuses the inherited name.
     */
    override val offerName: String
        get() = name

    /**
     * A null newNested keeps the current nested campaigns, and the same LtoContext instance is
     * shared with the copy.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?): LtoBonusCampaign {
        return LtoBonusCampaign(
            type,
            info,
            creative,
            newNested ?: nestedCampaigns,
            ltoContext
        )
    }
}
