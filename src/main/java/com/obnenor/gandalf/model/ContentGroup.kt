/*
 * Internal Gson wrapper for the list under the JSON key "items".
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class ContentGroup {
    /**
     * The list stays empty when the JSON has no "items" key.
     */
    @SerializedName("items")
    var items: List<ContentItem> = listOf()
}
