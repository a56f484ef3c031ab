/*
 * Holds a badge creative's data; parsedAttributes serializes the untyped attributes map to JSON
 * with Gson and parses it back as the requested class.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson

data class BadgeCreative(
    val tag: String,
    val title: String,
    val labelText: String,
    val resource: CreativeResource,
    val placeholder: String?,
    val hasTimer: Boolean,
    val lastMinutesTimer: Int?,
    val attributes: Map<String, Any>
) {
    fun <T> parsedAttributes(classOfT: Class<T>): T? {
        val gson = Gson()
        val string = gson.toJson(attributes)
        return gson.parseJsonString(string, classOfT)
    }
}
