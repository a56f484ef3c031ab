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
    val p1 = if (includeIfAll.isNotEmpty()) purchases.containsAll(includeIfAll) else true
    val p2 = if (includeIfAny.isNotEmpty()) includeIfAny.any { purchases.contains(it) } else true
    val p3 = if (excludeIfAll.isNotEmpty()) !purchases.containsAll(excludeIfAll) else true
    // No empty check is needed here: any on an empty set is false, so p4 is true.
    val p4 = !excludeIfAny.any { purchases.contains(it) }
    return p1 && p2 && p3 && p4
}
