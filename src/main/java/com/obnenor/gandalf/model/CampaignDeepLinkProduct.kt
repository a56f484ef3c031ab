/*
 * Campaign product that also carries a link string beside its id, context and optional card
 * creative.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative

internal data class CampaignDeepLinkProduct(
    override val productId: String,
    override val productContext: Map<String, Any>,
    override val creative: CardCreative?,
    val link: String,
) : CampaignProduct()
