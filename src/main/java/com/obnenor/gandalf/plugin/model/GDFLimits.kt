/*
 * Holds limits in non-null form, converting the nullable Limits model by filling each missing
 * interval with 0.0 and each missing count with Int.MAX_VALUE.
 */
package com.obnenor.gandalf.plugin.model

import androidx.annotation.Keep
import com.obnenor.gandalf.model.Limits

@Keep
data class GDFLimits(
    val globalInterval: Double,
    val sessionsInterval: Double,
    val interstitialInterval: Double,
    val rewardInterstitialInterval: Double,
    val interstitialPerSession: Int,
    val impressionPerSession: Int
) {
    companion object {
        /**
         * Gives the same values mapToGDFLimits produces when every Limits field is null.
         */
        fun getEmpty() = GDFLimits(0.0, 0.0, 0.0, 0.0, Int.MAX_VALUE, Int.MAX_VALUE)
    }
}

internal val Limits.mapToGDFLimits: GDFLimits
    get() {
        return GDFLimits(
                globalIntervalSeconds ?: 0.0,
                sessionsInterval ?: 0.0,
                interstitialIntervalSeconds ?: 0.0,
                rewardedInterstitialIntervalSeconds ?: 0.0,
                interstitialLimits?.sessionLimit ?: Int.MAX_VALUE,
                impressionsPerSession ?: Int.MAX_VALUE
        )
    }
