package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.Limits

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
