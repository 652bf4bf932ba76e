/*
 * Builds month buckets for a workout-history calendar, keyed as "MM-yyyy", for example "03-2024".
 * groupSelectedDates parses each server timestamp as UTC and creates an empty bucket for every
 * month, from the current one back to the month of the list's last entry. It then drops each
 * workout date into its month. getCurrentCalendar returns the same shape holding only the current
 * month.
 */
package com.belrovia.helper

import android.util.Log
import com.belrovia.network.response.workouthistory.WorkoutHistory
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.Pair
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField

class DateHelper {
    companion object {
        const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        const val CALENDAR_MONTH_YEAR_FORMAT = "MM-yyyy"

        /**
         * When month-year text is parsed with this formatter, the missing day is filled with
         * daysInMonth; for example "02-2023" with 28 gives 2023-02-28.
         */
        fun getLocalDateMonthFormatter(daysInMonth: Long): DateTimeFormatter {
            return DateTimeFormatterBuilder()
                .appendPattern(CALENDAR_MONTH_YEAR_FORMAT)
                .parseDefaulting(ChronoField.DAY_OF_MONTH, daysInMonth)
                .toFormatter()
        }

        /**
         * Gives midnight on the first of that month in the device time zone; text that does not
         * parse throws ParseException.
         */
        fun parseMonthYear(date: String): Calendar {
            val parsedDate = SimpleDateFormat(CALENDAR_MONTH_YEAR_FORMAT).parse(date)
            val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
            calendar.timeInMillis = parsedDate.time
            return calendar
        }

    }

    /**
     * Calendar.MONTH is zero-based, so 2 becomes "03" and 11 becomes "12".
     */
    private fun getFormattedMonth(month: Int): String = if (month + 1 < 10) "0${month + 1}" else "${month + 1}"

    /**
     * Expects dateList to be non-empty and newest first. The last element fixes the earliest
     * bucket, and an empty list throws at dateList[0].
     */
    fun groupSelectedDates(dateList: List<WorkoutHistory>): List<Pair<String, List<Date>>> {

        val monthListGroup = mutableMapOf<String, MutableList<Date>>()

        //Format string to Date object
        val dateFormat = SimpleDateFormat(SERVER_DATE_FORMAT)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        //Last date object from array
        val lastDateString = dateList[0].workout_date
        val lastDate = dateFormat.parse(lastDateString)


        //First date object from array
        val firstDateString = dateList[dateList.size - 1].workout_date
        val firstDate: Date = dateFormat.parse(firstDateString)


        //Initial date from where iteration started
        val startCalendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
        // Starts from today's month and keeps the current time of day, which is at or after the
        // end marker's midnight, so the loop includes the end month. Run in April 2024 with the
        // earliest workout in January 2024, it creates 04-2024, 03-2024, 02-2024 and 01-2024.
        startCalendar.set(Calendar.DAY_OF_MONTH, 1)

        //Final date of iteration end
        val endCalendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
        endCalendar.time = firstDate
        endCalendar.set(Calendar.DAY_OF_MONTH, 1)
        endCalendar.set(Calendar.HOUR_OF_DAY, 0)
        endCalendar.set(Calendar.MINUTE, 0)
        endCalendar.set(Calendar.SECOND, 0)
        endCalendar.set(Calendar.MILLISECOND, 0)

        while (startCalendar.timeInMillis >= endCalendar.timeInMillis) {

            val yearAndMonth = "${getFormattedMonth(startCalendar.get(Calendar.MONTH))}-${startCalendar.get(Calendar.YEAR)}"
            monthListGroup[yearAndMonth] = ArrayList()
            Log.e("Test", "yearAndMonth : $yearAndMonth")
            startCalendar.add(Calendar.MONTH, -1)
        }

        val calendarAdd: Calendar = Calendar.getInstance(TimeZone.getDefault())
        dateList.forEach {
            // Parsed in UTC but bucketed in the device zone, so 2024-03-31T23:30Z lands in 04-2024
            // on a device ahead of UTC. Dates whose month has no bucket are dropped by the null
            // lookup.
            val selectedDate = dateFormat.parse(it.workout_date)

            calendarAdd.time = selectedDate
            val yearAndMonth = "${getFormattedMonth(calendarAdd.get(Calendar.MONTH))}-${calendarAdd.get(Calendar.YEAR)}"

            val dateListInMonth = monthListGroup[yearAndMonth]
            dateListInMonth?.add(selectedDate)

            if (dateListInMonth != null) {
                monthListGroup[yearAndMonth] = dateListInMonth
            }
        }


        // mutableMapOf keeps insertion order, so the pairs come out newest month first.
        return monthListGroup.toList()

    }

    fun getCurrentCalendar(): List<Pair<String, List<Date>>> {
        val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        val yearAndMonth = "${getFormattedMonth(calendar.get(Calendar.MONTH))}-${calendar.get(Calendar.YEAR)}"
        val map = mutableMapOf<String, List<Date>>()
        map[yearAndMonth] = ArrayList()

        return map.toList()
    }

}
