/*
 * A top-level creative, made of a type string, its info and an optional background.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class CreativeModel {
    /**
     * type and info are lateinit, so reading either one before it is set throws.
     */
    @SerializedName("type")
    lateinit var type: String
    @SerializedName("info")
    lateinit var info: CreativeInfo
    @SerializedName("background")
    var background: CreativeBackground? = null
}
