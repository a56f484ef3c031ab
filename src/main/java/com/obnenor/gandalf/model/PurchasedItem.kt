/*
 * Gson reads product from JSON key "key"; reading it unset throws.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class PurchasedItem {

    @SerializedName("key")
    lateinit var product: String
}
