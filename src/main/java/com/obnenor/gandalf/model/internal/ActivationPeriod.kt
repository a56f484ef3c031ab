/*
 * Models a weekly window from a start weekday and time to an end weekday and time, and turns it
 * into epoch milliseconds relative to the current moment. getPeriodDays lists the weekdays the
 * window covers, and getStartTimeMillis uses that to choose between a past and an upcoming start.
 * getEndTimeMillis rolls the end day forward, and adjustDateTime then applies the "HH:mm:ss"
 * string. Day numbers come from getDayIndex, which follows Calendar's Sunday=1 through Saturday=7
 * numbering.
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

internal data class ActivationPeriod(
    @SerializedName("start_weekday") var startDay: WeekDay,
    @SerializedName("start_time") var startTime: String,
    @SerializedName("end_weekday") var endDay: WeekDay,
    @SerializedName("end_time") var endTime: String,
    @SerializedName("is_force_stop") var forceStop: Boolean,
    @SerializedName("activation_period_limit") var activationLimit: Int? = null

) {
    // A period whose end day comes before its start day wraps around the end of the week
    internal fun getPeriodDays(): Set<WeekDay> =
        WeekDay.values().filter { weekDay ->
            when {
                (getDayIndex(endDay) >= getDayIndex(startDay)) -> {
                    // Example: start MONDAY (2) and end FRIDAY (6) keep the indices 2 through 6.
                    getDayIndex(weekDay) >= getDayIndex(startDay) && getDayIndex(
                        weekDay
                    ) <= getDayIndex(endDay)
                }
                else -> {
                    // Example: start FRIDAY (6) and end MONDAY (2) keep 6, 7, 1 and 2, so Friday,
                    // Saturday, Sunday and Monday.
                    getDayIndex(weekDay) >= getDayIndex(startDay) || getDayIndex(weekDay) <= getDayIndex(
                        endDay
                    )
                }
            }
        }.toSet()

    fun getStartTimeMillis(): Long =
        Calendar.getInstance().let { today ->
            today.clone().let { it as Calendar }.apply {
                set(Calendar.DAY_OF_WEEK, getDayIndex(startDay))

                // If today lies inside the period, the start must already have happened, so a
                // start day later than now moves back one week.
                if (getPeriodDays().contains(getCurrentDayOfWeek())) {
                    if (timeInMillis > today.timeInMillis) {
                        // This comparison uses the current time of day, because the start time is
                        // applied only afterwards.
                        add(Calendar.DAY_OF_WEEK, -7)
                    }
                } else {
                    // Outside the period, a start day earlier than now moves forward to next
                    // week's occurrence.
                    if (timeInMillis < today.timeInMillis) {
                        add(Calendar.DAY_OF_WEEK, 7)
                    }
                }}.adjustDateTime(startTime).timeInMillis
        }


    fun getEndTimeMillis(): Long = Calendar.getInstance().let { today ->
            today.clone().let { it as Calendar }.apply {
                set(Calendar.DAY_OF_WEEK, getDayIndex(endDay))
                if (timeInMillis < today.timeInMillis) {
                    add(Calendar.DAY_OF_WEEK, 7)
                }
            }.adjustDateTime(endTime).timeInMillis
        }

    private fun Calendar.adjustDateTime(time: String): Calendar {
        val sdf = SimpleDateFormat("HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // Parsing in UTC turns the string into seconds since midnight, so "01:30:15" gives 5415
        // seconds: hour 1, minute 30, second 15.
        val duration = (sdf.parse(time).time / 1000).toInt()
        return apply {
            set(Calendar.HOUR_OF_DAY, duration / (60 * 60))
            set(Calendar.MINUTE, ((duration % (60 * 60)) / 60))
            set(Calendar.SECOND, duration % 60)
        }
    }
}

/**
 * Gives null only if Calendar returns a value outside its seven weekday constants.
 */
internal fun getCurrentDayOfWeek(): WeekDay? =
    when (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> WeekDay.SUNDAY
        Calendar.MONDAY -> WeekDay.MONDAY
        Calendar.TUESDAY -> WeekDay.TUESDAY
        Calendar.WEDNESDAY -> WeekDay.WEDNESDAY
        Calendar.THURSDAY -> WeekDay.THURSDAY
        Calendar.FRIDAY -> WeekDay.FRIDAY
        Calendar.SATURDAY -> WeekDay.SATURDAY
        else -> null
    }

internal fun getDayIndex(day: WeekDay): Int = when (day) {
    WeekDay.MONDAY -> 2
    WeekDay.TUESDAY -> 3
    WeekDay.WEDNESDAY -> 4
    WeekDay.THURSDAY -> 5
    WeekDay.FRIDAY -> 6
    WeekDay.SATURDAY -> 7
    WeekDay.SUNDAY -> 1
}
