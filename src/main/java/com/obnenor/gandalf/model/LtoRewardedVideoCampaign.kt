/*
 * A rewarded-video campaign that also carries an LtoContext and exposes it through ILtoCampaign,
 * taking its offerName from the inherited name.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

internal class LtoRewardedVideoCampaign constructor(

    type: CampaignType,

    info: CampaignInfo,

    creative: Creative,

    nestedCampaigns: List<NestedCampaign>,

    override val ltoContext: LtoContext

) : RewardedVideoCampaign(type, info, creative, nestedCampaigns), ILtoCampaign {

    override val offerName: String get() = name

    /**
     * Overrides the parent copy so the result stays an LTO campaign with the same ltoContext. A
     * null newNested keeps the current nested list.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?): LtoRewardedVideoCampaign =
        LtoRewardedVideoCampaign(
            type = type,
            info = info,
            creative = creative,
            nestedCampaigns = newNested ?: nestedCampaigns,
            ltoContext = ltoContext
        )
}
