/*
 * Flattens each internal creative subtype into one plugin-side screen record, tagged with a
 * ScreenType, whose unused fields keep their defaults. The companion factory switches on the
 * creative's runtime type and sets only the fields that subtype carries, and every branch
 * serializes the attributes to a JSON string through the jsonString extension. Image, Bundle and
 * Playable creatives add URLs, a close-button timeout and background settings, Custom adds a
 * screen id, and NoUI, NotificationAlert and SystemAlert carry attributes alone.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.internal.BundleCreative
import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.CustomCreative
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.NoUiCreative
import com.obnenor.gandalf.model.internal.NotificationAlertCreative
import com.obnenor.gandalf.model.internal.PlayableCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.obnenor.gandalf.plugin.jsonString

/**
 * Empty strings, a 0F timeout, DEFAULT_BG_OPACITY and bgBlurred false are what a field holds when
 * the source creative supplied nothing for it, so readers cannot tell an unset value from one
 * explicitly set to the same value.
 */
data class GDFCampaignScreen(
        val type: ScreenType,
        val screenId: String = "",
        val attributes: String,
        val buttonCloseTimeout: Float = 0F,
        val portraitUrl: String = "",
        val landscapeUrl: String = "",
        val bgColor: String = "",
        val bgOpacity: Int = DEFAULT_BG_OPACITY,
        val bgBlurred: Boolean = false
) {
    companion object {
        /**
         * Used both as the constructor default and as the fallback when a creative's background,
         * or that background's opacity, is null.
         */
        private const val DEFAULT_BG_OPACITY = 100

        /**
         * For example, an ImageCreative with portrait null, landscape set, no background and
         * showButtonTimeout 5 yields portraitUrl "", landscapeUrl unchanged, buttonCloseTimeout
         * 5.0F, bgColor "", bgOpacity 100 and bgBlurred false. Bundle and Playable put their
         * single url into portraitUrl and leave landscapeUrl empty.
         */
        fun from(creative: Creative): GDFCampaignScreen {
            // The when has no else branch, so as a returned expression it compiles only while
            // these seven cases cover every possible Creative, and adding a subtype requires a new
            // branch here.
            return when (creative) {
                is CustomCreative ->
                GDFCampaignScreen(
                        ScreenType.Custom,
                        screenId = creative.screenId,
                        attributes = creative.attributes.jsonString
                )

                is ImageCreative ->
                GDFCampaignScreen(
                        ScreenType.Image,
                        portraitUrl = creative.portrait ?: "",
                        landscapeUrl = creative.landscape ?: "",
                        attributes = creative.attributes.jsonString,
                        buttonCloseTimeout = creative.showButtonTimeout.toFloat(),
                        bgColor = creative.background?.color ?: "",
                        bgOpacity = creative.background?.opacity ?: DEFAULT_BG_OPACITY,
                        bgBlurred = creative.background?.isBlurred ?: false
                )

                is NoUiCreative ->
                GDFCampaignScreen(
                        ScreenType.NoUI,
                        attributes = creative.attributes.jsonString
                )

                is BundleCreative ->
                GDFCampaignScreen(
                        ScreenType.Bundle,
                        portraitUrl = creative.url,
                        attributes = creative.attributes.jsonString,
                        buttonCloseTimeout = creative.showButtonTimeout.toFloat(),
                        bgColor = creative.background?.color ?: "",
                        bgOpacity = creative.background?.opacity ?: DEFAULT_BG_OPACITY,
                        bgBlurred = creative.background?.isBlurred ?: false
                )

                is NotificationAlertCreative ->
                GDFCampaignScreen(
                        ScreenType.NotificationAlert,
                        attributes = creative.attributes.jsonString
                )

                is PlayableCreative ->
                GDFCampaignScreen(
                        ScreenType.Playable,
                        portraitUrl = creative.url,
                        attributes = creative.attributes.jsonString,
                        buttonCloseTimeout = creative.showButtonTimeout.toFloat(),
                        bgColor = creative.background?.color ?: "",
                        bgOpacity = creative.background?.opacity ?: DEFAULT_BG_OPACITY,
                        bgBlurred = creative.background?.isBlurred ?: false
                )

                is SystemAlertCreative ->
                GDFCampaignScreen(
                        ScreenType.SystemAlert,
                        attributes = creative.attributes.jsonString
                )
            }
        }
    }
}
