/*
 * Holds mutable, nullable mode and level values; emptyState builds a new all-null instance each
 * call, so callers never share one.
 */
package com.obnenor.gandalf.analytics.model

data class LevelStateInfo(
        var mode: String?,
        var maxLevel: Int?,
        var level: Int?,
) {
    companion object {
        fun emptyState(): LevelStateInfo {
            return LevelStateInfo(null, null, null)
        }
    }
}
