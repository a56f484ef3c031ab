/*
 * A product parsed by Gson, with an id, an optional ProductType and a context map.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class DefaultProduct {
    @SerializedName("product_id")
    lateinit var productId: String

    @SerializedName("type")
    var type: ProductType? = null

    /**
     * Stays empty, not null, when the JSON has no product_context key.
     */
    @SerializedName("product_context")
    var productContext: Map<String, Any> = emptyMap()

}
