/*
 * One content entry, holding a link, a key, and lists of tag and preview strings.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class ContentItem {
    /**
     * Reading link or key when the JSON left it unset throws UninitializedPropertyAccessException.
     */
    @SerializedName("link")
    lateinit var link: String

    @SerializedName("key")
    lateinit var key: String

    @SerializedName("tags")
    var tags = listOf<String>()

    @SerializedName("previews")
    var previews = listOf<String>()
}
