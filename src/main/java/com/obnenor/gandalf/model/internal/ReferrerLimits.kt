package com.obnenor.gandalf.model.internal

/**
 * Referrer id filters; an empty set imposes no restriction.
 */
data class ReferrerLimits(
    val includeIds: Set<String>,
    val excludeIds: Set<String>
)

internal fun ReferrerLimits.isCorresponds(referrerId: String?): Boolean {
    // A null referrerId fails any non-empty include list and passes any exclude list.
    val p1 = if (includeIds.isNotEmpty()) includeIds.contains(referrerId) else true
    val p2 = if (excludeIds.isNotEmpty()) !excludeIds.contains(referrerId) else true
    return p1 && p2
}
