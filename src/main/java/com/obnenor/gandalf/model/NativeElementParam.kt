/*
 * Holds one parameter's name, type and optional choices, which Gson fills from the matching JSON
 * keys.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class NativeElementParam {
    /**
     * If the JSON has no "name" key, reading this throws UninitializedPropertyAccessException.
     */
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("type")
    lateinit var type: String

    /**
     * Stays null when the JSON has no "choices" key.
     */
    @SerializedName("choices")
    var choices: List<String>? = null
}
