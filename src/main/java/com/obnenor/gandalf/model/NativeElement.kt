/*
 * A Gson model whose lateinit name throws if read before it is set; params and type may be null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class NativeElement {

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("params")
    var params: List<NativeElementParam>? = null

    @SerializedName("type")
    var type: String? = null

}
