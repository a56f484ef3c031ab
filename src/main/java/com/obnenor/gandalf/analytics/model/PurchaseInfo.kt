/*
 * Wraps product details with an optional transaction id that defaults to null.
 */
package com.obnenor.gandalf.analytics.model

data class PurchaseInfo(
        val product: ProductInfo,
        val transactionId: String? = null
)
