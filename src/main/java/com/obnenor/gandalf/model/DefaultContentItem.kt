/*
 * A default content entry, parsed by Gson, with name, type, filename and image strings.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class DefaultContentItem {
    /**
     * All four fields are lateinit, so reading one that the JSON lacked throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("name")
    lateinit var name: String
    @SerializedName("type")
    lateinit var type: String
    @SerializedName("filename")
    lateinit var filename: String
    @SerializedName("image")
    lateinit var image: String
}
