/*
 * Constant subdirectory names, kept in one place so storage paths stay consistent.
 */
package com.obnenor.gandalf.utils

internal object Directory {

    const val analytics = "analytics"

    const val campaigns = "campaigns"
}
