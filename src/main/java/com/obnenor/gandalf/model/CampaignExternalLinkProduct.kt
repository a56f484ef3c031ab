/*
 * A campaign product that carries a link string alongside its id, context and optional creative.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative

data class CampaignExternalLinkProduct(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?,
    val link: String
) : CampaignProduct() {
}
