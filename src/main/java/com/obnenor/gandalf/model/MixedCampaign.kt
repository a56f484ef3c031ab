/*
 * A campaign with a creative and nested campaigns, from which its product list is derived.
 * LtoMixedCampaign extends it with an LTO context.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

internal open class MixedCampaign(

    override val type: CampaignType,

    override val info: CampaignInfo,

    override val creative: Creative,

    override val nestedCampaigns: List<NestedCampaign>

) : Campaign(), ICampaignWithCreative, ICampaignWithProducts {

    /**
     * Rebuilt on each read. Nested entries for which createFromModel returns null are dropped.
     */
    override val products: List<CampaignProduct>
        get() = nestedCampaigns.mapNotNull { CampaignProduct.createFromModel(it) }

    /**
     * A null newNested keeps the current list. Type, info and creative carry over unchanged.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?): MixedCampaign =
        MixedCampaign(
            type = type,
            info = this.info,
            creative = this.creative,
            nestedCampaigns = newNested ?: nestedCampaigns
        )
}
