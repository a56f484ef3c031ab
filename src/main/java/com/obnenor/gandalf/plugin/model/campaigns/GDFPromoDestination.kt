/*
 * Reduces a PromoDestination to a type tag and one string: promoUrl for an app and url for a link.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoDestination
import com.obnenor.gandalf.model.PromoLink

data class GDFPromoDestination(val type: GDFDestinationType, val value: String) {
    companion object {
        fun from(destination: PromoDestination): GDFPromoDestination {
            // The when has no else branch, so it compiles only while PromoApp and PromoLink cover
            // every PromoDestination subtype.
            return when (destination) {
                is PromoApp -> GDFPromoDestination(
                    GDFDestinationType.Application,
                    destination.promoUrl
                )
                is PromoLink -> GDFPromoDestination(
                    GDFDestinationType.Link,
                    destination.url
                )
            }
        }
    }
}
