/*
 * Info-kind campaign product that carries only an id, a context map and an optional card creative.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative

data class CampaignInfoProduct(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?
) : CampaignProduct()
