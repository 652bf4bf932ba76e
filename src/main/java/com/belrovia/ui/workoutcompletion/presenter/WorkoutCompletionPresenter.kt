/*
 * Defines the contract for posting a workout completion and dropping its pending work.
 */
package com.belrovia.ui.workoutcompletion.presenter

interface WorkoutCompletionPresenter {
    fun postWorkoutCompletion(workoutId: String)
    fun clear()
}
