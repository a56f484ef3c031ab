/*
 * Maps each CreativeResourceType to a fixed integer code, and splits compressed Lottie resources
 * further by URL suffix.
 */
package com.obnenor.gandalf.plugin.model.lto

import com.obnenor.gandalf.model.internal.CreativeResource
import com.obnenor.gandalf.model.internal.CreativeResourceType

internal enum class GDFCreativeResourceType(val value: Int) {
	Image(0),
	Bundle(1),
	Lottie(2),
	CompressedLottie(3);

	companion object {
		fun from(resource: CreativeResource): GDFCreativeResourceType {
			return when (resource.type) {
				CreativeResourceType.IMAGE -> Image
				CreativeResourceType.LOTTIE -> Lottie
				// Only this branch can yield Bundle: "x.BUNDLE" gives Bundle (1), while "x.zip"
				// gives CompressedLottie (3).
				CreativeResourceType.COMPRESSED_LOTTIE -> {
					// Compressed resources whose URL ends in "bundle" are treated as bundles
					if (resource.url.endsWith("bundle", ignoreCase = true)) Bundle else CompressedLottie
				}
			}
		}
	}
}
