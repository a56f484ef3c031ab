/*
 * Maps a feature's JSON config, which is a default value plus its options. It also derives, from a
 * FeatureTrigger, the id and product sets that ReferrerLimits and PurchaseLimits take.
 */
package com.obnenor.gandalf.features.model

import com.google.gson.annotations.SerializedName
import com.obnenor.gandalf.model.PurchasedItem
import com.obnenor.gandalf.model.ReferrerItem
import com.obnenor.gandalf.model.internal.PurchaseLimits
import com.obnenor.gandalf.model.internal.ReferrerLimits

internal data class FeatureConfig(
    @SerializedName("default") var defaultValue: Any? = null,
    @SerializedName("options") var options: List<FeatureOption> = emptyList()
)

/**
 * Recomputed on every read. A null list gives an empty set, and duplicate ids collapse, so ids [a,
 * a] give {a}.
 */
internal val FeatureTrigger.referrerLimits: ReferrerLimits
    get() = ReferrerLimits(
        includeIds = includeReferrerIds?.map { it.id }?.toSet().orEmpty(),
        excludeIds = excludeReferrerIds?.map { it.id }?.toSet().orEmpty()
    )

/**
 * Uses the same mapping for each purchase list, keyed by product, and each null list becomes an
 * empty set.
 */
internal val FeatureTrigger.purchaseLimits: PurchaseLimits
    get() = PurchaseLimits(
        excludeIfAll = excludeIfAllPurchased?.map { it.product }?.toSet().orEmpty(),
        excludeIfAny = excludeIfAnyPurchased?.map { it.product }?.toSet().orEmpty(),
        includeIfAll = includeIfAllPurchased?.map { it.product }?.toSet().orEmpty(),
        includeIfAny = includeIfAnyPurchased?.map { it.product }?.toSet().orEmpty()
    )
