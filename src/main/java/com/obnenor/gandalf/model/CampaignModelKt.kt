@file:JvmName("CampaignModelKt")

package com.obnenor.gandalf.model

import kotlin.math.roundToLong

/**
 * Extension on Double's companion, so it is written as Double.EMPTY and gives 0.0.
 */
internal val Double.Companion.EMPTY: Double
    get() = 0.0

/**
 * Treats the value as seconds and rounds to the nearest millisecond, e.g. 1.2345 becomes 1235.
 */
internal val Double.toMillis
    get() = (this * 1000).roundToLong()
