/*
 * Declares dashboard actions for workout progress, reminders, completion, subscription checks and
 * pending workouts.
 */
package com.belrovia.ui.dashboard.presenter

interface DashboardPresenter {
    fun getWorkoutProgress()
    fun getNotificationReminder()
    fun workoutCompletion()
    fun checkSubscription(isProgress: Boolean, isDashbord: Boolean)
    fun checkPendingWorkout()
}
