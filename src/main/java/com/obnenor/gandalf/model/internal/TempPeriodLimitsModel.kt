package com.obnenor.gandalf.model.internal

internal data class TempPeriodLimitsModel(
    val limitId: Long,
    val impressionsPerPeriod: Int
)
