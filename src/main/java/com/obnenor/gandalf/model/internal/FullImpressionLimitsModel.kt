/*
 * Immutable record of nullable impression caps per scope, an optional period length in minutes,
 * and a list of temporary period limits.
 */
package com.obnenor.gandalf.model.internal

data class FullImpressionLimitsModel(
    val globalLimit: Int?,
    val sessionLimit: Int?,
    val dailyLimit: Int?,
    val periodLimit: Int?,
    val periodMinutes: Long?,
    val tempLimits: List<TempPeriodLimitsModel>
)
