/*
 * An in-app campaign product whose isConsumable is true for every type except NON_CONSUMABLE,
 * including a null type.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative

data class CampaignInAppProduct(
    override val productId: String,
    override val productContext:Map<String, Any>,
    override val creative: CardCreative?,
    private val type: ProductType?
) : CampaignProduct() {
    val isConsumable: Boolean
        get() = type != ProductType.NON_CONSUMABLE
}
