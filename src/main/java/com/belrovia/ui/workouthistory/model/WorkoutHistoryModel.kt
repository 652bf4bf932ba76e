/*
 * Pairs one CalendarDay with a list of workout CalendarDays.
 */
package com.belrovia.ui.workouthistory.model

import com.prolificinteractive.materialcalendarview.CalendarDay

data class WorkoutHistoryModel(
    var calendarDay: CalendarDay,
    var workoutDays: List<CalendarDay>
)
