/*
 * A mutable Gson holder for a campaign's meta information. Every field is nullable and stays null
 * when its JSON key is absent, so each must be checked before use.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.BannerPosition
import com.obnenor.gandalf.model.internal.PromotedApplication
import com.google.gson.annotations.SerializedName

/**
 * Gandalf Campaign meta information
 *
 */

internal class MetaInfo {

    @SerializedName("promoted_application")
    var application: PromotedApplication? = null

    @SerializedName("banner_position")
    var bannerPosition: BannerPosition? = null

    @SerializedName("creative")
    var creative: CreativeModel? = null

    @SerializedName("promoted_link")
    var promotedLink: String? = null

    @SerializedName("splashscreen")
    var splash: SplashscreenModel? = null
}
