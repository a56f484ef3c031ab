/*
 * Rewarded-video campaign whose products are derived from its nested campaigns. clone is widened
 * to public and delegates to super.clone().
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

/**
 * @hide
 */
open class RewardedVideoCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: List<NestedCampaign>
) : Campaign(), Cloneable, ICampaignWithCreative, ICampaignWithProducts {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Rebuilt on every access with one product per nested campaign. A null creativeModel gives a
     * null card creative, and a null count becomes 0.
     */
    override val products: List<CampaignRewardedProduct> get() {
        return nestedCampaigns.map {
            CampaignRewardedProduct(it.productId, it.productContext, it.creativeModel?.cardCreative, it.count ?: 0)
        }
    }

    /**
     * A null newNested keeps the current nested list.
     */
    override fun copyCampaign(newNested: List<NestedCampaign>?) =
        RewardedVideoCampaign(type, info, creative, newNested ?: nestedCampaigns)
}
