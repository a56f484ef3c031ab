/*
 * Constant file names. In FileStorage, the explicit java.io.File import takes precedence over this
 * same-package object.
 */
package com.obnenor.gandalf.utils

internal object File {

    const val context = "context"

    const val events = "analytics_events"

    const val lto = "lto"
}
