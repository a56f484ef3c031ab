/*
 * Groups nullable global, per-session and daily limits into one immutable value.
 */
package com.obnenor.gandalf.model

data class GrantLimits(
    val global: Int?,
    val session: Int?,
    val daily: Int?
)
