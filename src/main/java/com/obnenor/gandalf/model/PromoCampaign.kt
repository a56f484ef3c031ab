/*
 * Open campaign with a creative and a PromoDestination. copyCampaign ignores newNested and always
 * builds a plain PromoCampaign from the same four fields.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

/**
 * @hide
 */
open class PromoCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    val destination: PromoDestination
) : Campaign(), ICampaignWithCreative {

    override fun copyCampaign(newNested: List<NestedCampaign>?) =
        PromoCampaign(type, info, creative, destination)
}
