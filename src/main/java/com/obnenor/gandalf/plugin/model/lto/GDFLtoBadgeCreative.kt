/*
 * Builds a badge creative with no nullable fields from a BadgeCreative, nesting the converted
 * resource and turning attributes into a String through jsonString.
 */
package com.obnenor.gandalf.plugin.model.lto

import com.obnenor.gandalf.model.internal.BadgeCreative
import com.obnenor.gandalf.plugin.jsonString

internal data class GDFLtoBadgeCreative(
	val tag: String,
	val title: String,
	val labelText: String,
	val resource: GDFCreativeResource,
	val placeholder: String,
	val hasTimer: Boolean,
	val lastMinutesTimer: Int,
	val attributes: String
) {
	companion object {
		/**
		 * A missing placeholder becomes an empty string and a missing lastMinutesTimer becomes 0,
		 * so a null timer and an explicit zero look the same afterwards.
		 */
		fun from(creative: BadgeCreative): GDFLtoBadgeCreative {
			return GDFLtoBadgeCreative(
				tag = creative.tag,
				title = creative.title,
				labelText = creative.labelText,
				resource = GDFCreativeResource.from(creative.resource),
				placeholder = creative.placeholder ?: "",
				hasTimer = creative.hasTimer,
				lastMinutesTimer = creative.lastMinutesTimer ?: 0,
				attributes = creative.attributes.jsonString
			)
		}
	}
}
