/*
 * Content of a creative, parsed by Gson: texts, button labels, portrait and landscape variants,
 * language, page URL, close-button timeout and two free-form maps.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class CreativeInfo {
    /**
     * The JSON key "value" maps to attributes, "key" to id and "body" to message. Gson's default
     * parsing turns numbers in these Any maps into Double.
     */
    @SerializedName("value")
    var attributes: Map<String, Any>? = null
    @SerializedName("key")
    var id: String? = null
    @SerializedName("portrait")
    var portrait: String? = null
    @SerializedName("landscape")
    var landscape: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("body")
    var message: String? = null
    @SerializedName("lang")
    var language: String? = null
    @SerializedName("url")
    var pageUrl: String? = null
    @SerializedName("action_btn")
    var actionBtn: String? = null
    @SerializedName("close_btn")
    var closeBtn: String? = null
    @SerializedName("close_button_show_timeout")
    var showButtonTimeout: Int? = null
    @SerializedName("customs")
    var customAttributes: Map<String, Any>? = null
}
