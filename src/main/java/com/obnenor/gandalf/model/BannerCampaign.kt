/*
 * Banner campaign placed at a BannerPosition; copyCampaign ignores newNested and returns an
 * unchanged copy.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.BannerPosition

internal data class BannerCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    val position: BannerPosition,
) : Campaign() {
    override fun copyCampaign(newNested: List<NestedCampaign>?): BannerCampaign {
        return copy()
    }
}
