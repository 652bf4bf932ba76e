/*
 * These are the callbacks a workout completion screen supplies so a presenter can show progress,
 * messages and results.
 */
package com.belrovia.ui.workoutcompletion

import java.util.Date

interface WorkoutCompletionView {
    fun showProgress()
    fun hideProgress()
    fun showMessage(message: String)
    fun updateUI(workoutCount: Int, maxProgress: Int, workoutList: List<Pair<String, List<Date>>>)
}
