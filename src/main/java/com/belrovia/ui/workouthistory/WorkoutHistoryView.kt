/*
 * Callbacks a presenter uses to toggle progress, hand over grouped dates and report errors.
 */
package com.belrovia.ui.workouthistory

import java.util.Date
import kotlin.Pair

interface WorkoutHistoryView {
    fun showProgress()
    fun hideProgress()
    fun updateUI(workoutDates: List<Pair<String, List<Date>>>)
    fun showError(message:String)
}
