/*
 * Holds the Gson-deserialized context of a limited-time offer and turns it into display data.
 * badgeCreative reads the campaign's badge context and fills each missing part with an empty
 * string, an image resource with an empty URL, or an empty map, so it still builds a result when
 * the campaign or badge is absent. The resource extension below picks the badge's media type.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.BadgeCreative
import com.obnenor.gandalf.model.internal.CreativeResource
import com.obnenor.gandalf.model.internal.CreativeResourceType
import com.google.gson.annotations.SerializedName

/**
 * Defines the lto context data.
 * Also the default spot image for particular campaign is available there.
 */
data class LtoInfo internal constructor(

    @SerializedName("campaign")
    val campaignName: String,

    @SerializedName("spot")
    val spot: String,

    @SerializedName("spotImage")
    internal val defaultSpotImage: String?,

    @SerializedName("startTime")
    val startTimeMillis: Long,

    @SerializedName("campaignInfo")
    internal val campaign: ILtoCampaign?,

    @SerializedName("endTime")
    internal val offerEndTime: Long?,

    @SerializedName("hasPriority")
    internal val hasPriority: Boolean?
) {

    /**
     * Explicit [offerEndTime] if present, otherwise the start time plus the LTO duration.
     */
    val endTimeMillis: Long
        get() = offerEndTime
            ?: (startTimeMillis + (campaign?.ltoContext?.duration ?: 0))

    /**
     * Built anew on each read. The placeholder is always the spot image from the JSON, whatever
     * the badge provides.
     */
    val badgeCreative: BadgeCreative
        get() {

            val context = campaign?.ltoContext?.badge

            val tag = context?.tag ?: ""

            val title = context?.getTitle() ?: ""

            val description = context?.getLabelText() ?: ""

            val resource = context?.resource ?: CreativeResource(CreativeResourceType.IMAGE, "")

            val defaultSpotImage = defaultSpotImage

            // Elvis binds tighter than ==, so the badge's own isTimerHidden is used when it yields
            // a value, and the campaign tag's flag is used only otherwise. A null result counts as
            // false, which leaves the timer shown.
            val shouldUseLabel = context?.isTimerHidden ?: campaign?.ltoContext?.tag?.isTimerHidden == true

            val showExpiringDate = !shouldUseLabel

            val lastMinutesTimer = context?.getLastMinutesTimer()

            val attributes = context?.getAttributes() ?: emptyMap()

            return BadgeCreative(
                tag = tag,
                title = title,
                labelText = description,
                resource = resource,
                placeholder = defaultSpotImage,
                hasTimer = showExpiringDate,
                lastMinutesTimer = lastMinutesTimer,
                attributes = attributes
            )
        }
}

/**
 * Picks media by a fixed priority: a Lottie URL first, then a compressed Lottie URL, otherwise an
 * image whose URL is empty when none is given.
 */
internal val BadgeCreativeInfo.resource: CreativeResource
    get() = when {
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
            CreativeResource(
                CreativeResourceType.IMAGE,
                getImageUrl() ?: ""
            )
        }
    }
