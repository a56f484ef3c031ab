/*
 * Product entry built from each nested bonus campaign; creative is null when that nested campaign
 * has none.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative

data class CampaignBonusProduct(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?,
) : CampaignProduct()
