/*
 * Marks every day of a MaterialCalendarView as disabled: shouldDecorate accepts all days, and
 * decorate disables them through the facade.
 */
package com.belrovia.helper

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class DisableDaysDecorator : DayViewDecorator {
    override fun shouldDecorate(day: CalendarDay?): Boolean {
        return true
    }

    override fun decorate(view: DayViewFacade?) {
        view?.setDaysDisabled(true)
    }

}
