package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.ImpressionSource

/**
 * Placement impressions are exempt from impression limits. Event and trigger impressions are
 * subject to them.
 */
internal val ImpressionSource.hasImpressionLimits: Boolean
    get() = when (type) {
        ImpressionSource.SourceType.EVENT,
        ImpressionSource.SourceType.TRIGGER -> true
        ImpressionSource.SourceType.PLACEMENT -> false
    }
