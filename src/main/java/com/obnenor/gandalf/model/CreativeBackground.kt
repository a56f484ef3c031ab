/*
 * Background settings for a creative, parsed by Gson: a color string, a blur flag and an opacity.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class CreativeBackground {
    @SerializedName("color")
    var color: String? = null
    @SerializedName("is_blurred")
    var isBlurred: Boolean = false
    /**
     * Stays 100 when the key is absent, because the field initializer runs in the no-arg
     * constructor.
     */
    @SerializedName("opacity")
    var opacity: Int = 100
}
