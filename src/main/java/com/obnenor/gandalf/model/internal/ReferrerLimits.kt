/*
 * Checks a referrer id against a set of included ids and a set of excluded ids.
 */
package com.obnenor.gandalf.model.internal

data class ReferrerLimits(
    val includeIds: Set<String>,
    val excludeIds: Set<String>
)

internal fun ReferrerLimits.isCorresponds(referrerId: String?): Boolean {
    /**
     * An empty includeIds admits any id, null included; with {"a"}, the id "b" fails.
     */
    val isIncluded = if (includeIds.isNotEmpty()) includeIds.contains(referrerId) else true
    /**
     * A null id is never found in a non-empty excludeIds, so it passes this check.
     */
    val isNotExcluded = if (excludeIds.isNotEmpty()) !excludeIds.contains(referrerId) else true
    return isIncluded && isNotExcluded
}
