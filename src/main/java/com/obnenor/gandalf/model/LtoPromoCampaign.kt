/*
 * A promo campaign that also carries an LtoContext for ILtoCampaign, with offerName taken from the
 * inherited name.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

internal class LtoPromoCampaign(

    type: CampaignType,

    info: CampaignInfo,

    creative: Creative,

    destination: PromoDestination,

    override val ltoContext: LtoContext

) : PromoCampaign(type, info, creative,destination),
    ILtoCampaign {

    override val offerName: String get() = name

    /**
     * newNested is not used: the copy gets the same type, info, creative, destination and
     * ltoContext as this campaign.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?): LtoPromoCampaign =
        LtoPromoCampaign(
            type = type,
            info = info,
            creative = creative,
            destination = destination,
            ltoContext = ltoContext
        )
}
