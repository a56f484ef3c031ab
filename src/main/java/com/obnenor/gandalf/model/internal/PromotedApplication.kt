/*
 * Holds a promoted app's bundle id, store link, mediation model and raw promo link.
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, and each SerializedName maps a snake_case JSON
 * key.
 */
data class PromotedApplication(
        @SerializedName("bundle_id")
        val bundleId: String? = null,
        @SerializedName("store_link")
        val storeLink: String? = null,
        @SerializedName("mediation_model")
        val mediationModel: String? = null,
        @SerializedName("raw_promo_link")
        val rawPromoLink: String? = null)
