/*
 * Splashscreen variant carrying a minimum and a maximum time as doubles.
 */
package com.obnenor.gandalf.model.internal

data class LoaderSplash(
    val minTime: Double,
    val maxTime: Double
): Splashscreen()
