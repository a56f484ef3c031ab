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
