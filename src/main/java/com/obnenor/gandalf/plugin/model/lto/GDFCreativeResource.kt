/*
 * Turns a CreativeResource into a plain integer type code and URL, taking the code from
 * GDFCreativeResourceType.
 */
package com.obnenor.gandalf.plugin.model.lto

import com.obnenor.gandalf.model.internal.CreativeResource

data class GDFCreativeResource(
	val type: Int,
	val url: String
) {
	companion object {
		fun from(resource: CreativeResource) : GDFCreativeResource {
			return GDFCreativeResource(
				type = GDFCreativeResourceType.from(resource).value,
				url = resource.url
			)
		}
	}
}
