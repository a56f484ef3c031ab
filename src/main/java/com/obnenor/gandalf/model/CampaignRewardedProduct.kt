package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative

/**
 * Represents a rewarded product in a campaign.
 * The product provides a reward [count].
 */
data class CampaignRewardedProduct(
        override val productId: String,
        override val productContext: Map<String, Any>,
        override val creative: CardCreative?,
        val count: Int
) : CampaignProduct()
