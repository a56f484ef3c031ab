/*
 * Bonus campaign whose nested campaigns also serve as its product list. copyCampaign swaps in a
 * new nested list and keeps the current one when given null.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

open class BonusCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: List<NestedCampaign>,
) : Campaign(),
    ICampaignWithCreative,
    ICampaignWithProducts {

    override fun copyCampaign(newNested: List<NestedCampaign>?) =
        BonusCampaign(type, info, creative, (newNested ?: nestedCampaigns))

    /**
     * Recomputed on each read: every nested campaign becomes one CampaignBonusProduct, whose
     * creative is null when that nested campaign has no creative model.
     */
    override val products get() = nestedCampaigns
        .map {
            CampaignBonusProduct(
                productId = it.productId,
                productContext = it.productContext,
                creative = it.creativeModel?.cardCreative
            )
        }
}
