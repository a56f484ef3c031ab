package com.obnenor.gandalf.plugin.model

import androidx.annotation.Keep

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
         * Zero intervals with Int.MAX_VALUE counts mean no throttling and effectively unlimited
         * impressions.
         */
        fun getEmpty() = GDFLimits(0.0, 0.0, 0.0, 0.0, Int.MAX_VALUE, Int.MAX_VALUE)
    }
}
