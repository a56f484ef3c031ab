package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative

/**
 * Represents a subscription product in a campaign.
 */
data class CampaignSubscriptionProduct(
        override val productId: String,
        override val productContext: Map<String, Any>,
        override val creative: CardCreative?,
) : CampaignProduct()
