/*
 * Rate-review campaign with a creative. Its copyCampaign ignores newNested and returns a
 * data-class copy().
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

/**
 * @hide
 */
data class RateReviewCampaign(

    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative

) : Campaign(), ICampaignWithCreative {

    override fun copyCampaign(newNested: List<NestedCampaign>?) = copy()
}
