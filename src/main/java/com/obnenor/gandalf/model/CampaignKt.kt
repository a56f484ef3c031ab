@file:JvmName("CampaignKt")

package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CardCreative
import com.obnenor.gandalf.model.internal.CreativeResource
import com.obnenor.gandalf.model.internal.CreativeResourceType

/**
 * Every nullable text field falls back to an empty string and attributes to an empty map, so a
 * card creative never carries nulls.
 */
internal val CardCreativeModel.cardCreative: CardCreative
    get() = CardCreative(
        info.title ?: "",
        info.text ?: "",
        getResource(info),
        info.actionBtn ?: "",
        info.closeBtn ?: "",
        info.attributes ?: mapOf()
    )

// Lottie takes precedence over compressed Lottie, which takes precedence over a plain image.
private fun getResource(info: CardCreativeInfo): CreativeResource {
    // Only the first non-null URL is used; when none of the three is set the result is an IMAGE
    // resource with an empty URL.
    return when {
        info.lottieUrl != null -> CreativeResource(
            CreativeResourceType.LOTTIE,
            info.lottieUrl!!
        )
        info.compressedLottieUrl != null -> CreativeResource(
            CreativeResourceType.COMPRESSED_LOTTIE,
            info.compressedLottieUrl!!
        )
        else -> CreativeResource(
            CreativeResourceType.IMAGE,
            info.imageUrl ?: ""
        )
    }
}
