/*
 * Gson model holding a splash screen's type string and its context object.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class SplashscreenModel {
    @SerializedName("type")
    var type: String = ""

    @SerializedName("context")
    var context: SplashscreenContext = SplashscreenContext()
}
