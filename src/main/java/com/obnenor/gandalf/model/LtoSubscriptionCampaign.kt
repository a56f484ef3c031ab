/*
 * A subscription campaign that also carries an LtoContext and exposes it through ILtoCampaign,
 * with offerName taken from the inherited name.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

internal class LtoSubscriptionCampaign(

    type: CampaignType,

    info: CampaignInfo,

    creative: Creative,

    nestedCampaigns: List<NestedCampaign>,

    override val ltoContext: LtoContext

) : SubscriptionCampaign(type, info, creative, nestedCampaigns), ILtoCampaign {

    override val offerName: String get() = name

    /**
     * Overrides the parent copy so the result keeps its LTO type and ltoContext. A null newNested
     * keeps the current nested list.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?): LtoSubscriptionCampaign =
        LtoSubscriptionCampaign(
            type = type,
            info = info,
            creative = creative,
            nestedCampaigns = newNested ?: nestedCampaigns,
            ltoContext = ltoContext
        )

}
