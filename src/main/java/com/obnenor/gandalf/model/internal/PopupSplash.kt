/*
 * Holds a popup splashscreen's time values and whether it is forced.
 */
package com.obnenor.gandalf.model.internal

internal data class PopupSplash(
    val time: Double,
    val timeout: Double,
    val maxWaitingTime: Double,
    val isForced: Boolean
) : Splashscreen()
