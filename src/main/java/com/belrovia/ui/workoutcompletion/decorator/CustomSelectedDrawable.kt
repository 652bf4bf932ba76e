/*
 * Provides a MaterialCalendarView day decorator that applies to every day, marking it disabled and
 * giving it one selection drawable that is loaded once when the decorator is built.
 */
package com.belrovia.ui.workoutcompletion.decorator

import android.content.Context
import android.graphics.drawable.Drawable

import com.belrovia.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class CustomSelectedDrawable(context: Context) : DayViewDecorator {

    private var drawable: Drawable = context.resources.getDrawable(R.drawable.calendar_selected_solid)

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        // Returning true makes decorate run for every calendar day shown.
        return true
    }

    override fun decorate(view: DayViewFacade?) {
        view?.setDaysDisabled(true)
        view?.setSelectionDrawable(drawable)
    }
}
