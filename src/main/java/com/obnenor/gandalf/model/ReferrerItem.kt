/*
 * Gson reads id from JSON key "key"; reading it unset throws.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class ReferrerItem {

    @SerializedName("key")
    lateinit var id: String
}
