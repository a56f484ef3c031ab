/*
 * Flattens the three Splashscreen variants into one record with a type tag and numeric timing
 * fields. Any field a variant does not have is set to 0.0 or false.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.internal.LoaderSplash
import com.obnenor.gandalf.model.internal.NoSplash
import com.obnenor.gandalf.model.internal.PopupSplash
import com.obnenor.gandalf.model.internal.Splashscreen

data class GDFSplashscreen(
    val type: GDFSplashscreenType,
    val minTime: Double,
    val maxTime: Double,
    val exactTime: Double,
    val timeout: Double,
    val isForced: Boolean
) {
    companion object {
        fun from(splash: Splashscreen): GDFSplashscreen {
            // NoSplash keeps only timeout. PopupSplash maps maxWaitingTime to maxTime and time to
            // exactTime, with minTime 0.0. LoaderSplash keeps minTime and maxTime and sets
            // exactTime and timeout to 0.0.
            return when (splash) {
                is NoSplash -> GDFSplashscreen(
                    GDFSplashscreenType.No, 0.0, 0.0,
                    0.0, splash.timeout, false
                )
                is PopupSplash -> GDFSplashscreen(
                    GDFSplashscreenType.Popup, 0.0, splash.maxWaitingTime,
                    splash.time, splash.timeout, splash.isForced
                )
                is LoaderSplash -> GDFSplashscreen(
                    GDFSplashscreenType.Loader, splash.minTime, splash.maxTime,
                    0.0, 0.0, false
                )
            }
        }
    }
}
