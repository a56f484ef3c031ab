package com.obnenor.gandalf.model.internal

/**
 * Sets of purchase ids; an empty set disables its own rule.
 */
data class PurchaseLimits(
    val excludeIfAll: Set<String>,
    val excludeIfAny: Set<String>,
    val includeIfAll: Set<String>,
    val includeIfAny: Set<String>
)

internal fun PurchaseLimits.isCorresponds(purchases: Set<String>): Boolean {
    // Every non-empty rule must hold; e.g. includeIfAll {a,b} rejects purchases {a}.
    val fitsIncludeIfAll = if (includeIfAll.isNotEmpty()) purchases.containsAll(includeIfAll) else true
    val fitsIncludeIfAny = if (includeIfAny.isNotEmpty()) includeIfAny.any { purchases.contains(it) } else true
    val fitsExcludeIfAll = if (excludeIfAll.isNotEmpty()) !purchases.containsAll(excludeIfAll) else true
    // No empty check is needed here: any on an empty set is false, so fitsExcludeIfAny is true.
    val fitsExcludeIfAny = !excludeIfAny.any { purchases.contains(it) }
    return fitsIncludeIfAll && fitsIncludeIfAny && fitsExcludeIfAll && fitsExcludeIfAny
}
