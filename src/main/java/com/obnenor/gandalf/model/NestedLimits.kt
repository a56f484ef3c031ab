/*
 * Immutable data class holding four nullable Int limits, compared by value.
 */
package com.obnenor.gandalf.model

internal data class NestedLimits(
    val global: Int?,
    val session: Int?,
    val daily: Int?,
    val activation: Int?
)
