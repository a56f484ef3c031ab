/*
 * Turns a SplashscreenModel into a popup, loader or no-splash subtype chosen by its type string.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.SplashscreenModel

sealed class Splashscreen {
    internal companion object {
        internal fun createFromModel(model: SplashscreenModel): Splashscreen? {
            // Each branch copies only its own context fields: "loader" takes minTime and maxTime,
            // and "no" takes only timeout. Any other type returns null.
            return when (model.type) {
                "popup" -> PopupSplash(
                    time = model.context.time,
                    timeout = model.context.timeout,
                    maxWaitingTime = model.context.maxTime,
                    isForced = model.context.isForced
                )
                "loader" -> LoaderSplash(
                    minTime = model.context.minTime,
                    maxTime = model.context.maxTime
                )
                "no" -> NoSplash(model.context.timeout)
                else -> null
            }
        }
    }
}
