/*
 * Callbacks the presenter drives: list pages, progress on and off, error messages and reloads.
 */
package com.belrovia.ui.admin.workoutlist

import com.belrovia.network.response.workout.WorkoutsListResponse

interface AdminWorkoutListView {
    fun updateList(workoutsListResponse: WorkoutsListResponse)
    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun refresh()
}
