/*
 * Converts an internal card creative into a plugin record by copying its title, text and button
 * labels, converting its resource through GDFCreativeResource.from and serializing its attributes
 * to a JSON string.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.internal.CardCreative
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.lto.GDFCreativeResource

data class GDFCardCreative(
        val title: String,
        val labelText: String,
        val resource: GDFCreativeResource,
        val actionButton: String,
        val closeButton: String,
        val attributes: String
) {

    companion object {

        /**
         * Arguments are positional, so their order must match the constructor, and creative.text
         * lands in labelText.
         */
        fun from(creative: CardCreative): GDFCardCreative {
            return GDFCardCreative(
                    creative.title,
                    creative.text,
                    GDFCreativeResource.from(creative.resource),
                    creative.actionButton,
                    creative.closeButton,
                    creative.attributes.jsonString
            )
        }
    }
}
