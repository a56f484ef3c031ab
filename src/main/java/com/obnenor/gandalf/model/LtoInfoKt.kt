@file:JvmName("LtoInfoKt")

package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CreativeResource
import com.obnenor.gandalf.model.internal.CreativeResourceType

/**
 * Priority order: lottie, then compressed lottie, then image. If several URLs are set, only the
 * first non-null one is used.
 */
internal val BadgeCreativeInfo.resource: CreativeResource
    get() = when {
        // The !! below re-reads the property after the null check, because smart cast does not
        // apply to a property declared in another type.
        getLottieUrl() != null -> {
            CreativeResource(
                CreativeResourceType.LOTTIE,
                getLottieUrl()!!
            )
        }

        getCompressedLottieUrl() != null -> {
            CreativeResource(
                CreativeResourceType.COMPRESSED_LOTTIE,
                getCompressedLottieUrl()!!
            )
        }

        else -> {
            // With no URL at all this yields an IMAGE resource with an empty string, not null.
            CreativeResource(
                CreativeResourceType.IMAGE,
                getImageUrl() ?: ""
            )
        }
    }
