/*
 * Gson reads name from JSON key "name"; reading it unset throws.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class Spot {

    @SerializedName("name")
    lateinit var name: String
}
