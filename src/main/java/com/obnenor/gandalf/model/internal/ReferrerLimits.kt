package com.obnenor.gandalf.model.internal

/**
 * Referrer id filters; an empty set imposes no restriction.
 */
data class ReferrerLimits(
    val includeIds: Set<String>,
    val excludeIds: Set<String>
)
