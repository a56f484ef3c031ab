/*
 * The days of the week, Monday to Sunday, so MONDAY has ordinal 0.
 */
package com.obnenor.gandalf.model.internal

internal enum class WeekDay {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY
}
