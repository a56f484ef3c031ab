/*
 * Product id is required; price and currency are optional strings that default to null.
 */
package com.obnenor.gandalf.analytics.model

data class ProductInfo(
                       val productId: String,
                       val price: String? = null,
                       val currency: String? = null
)
