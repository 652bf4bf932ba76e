/*
 * Contract with one call to load workout history and one to clear.
 */
package com.belrovia.ui.workouthistory.presenter

interface WorkoutHistoryPresenter {
    fun getWorkoutHistory()
    fun clear()
}
