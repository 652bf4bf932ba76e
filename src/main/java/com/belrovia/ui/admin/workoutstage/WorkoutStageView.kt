/*
 * The screen operations the stage presenter calls on the main thread when requests start and
 * finish.
 */
package com.belrovia.ui.admin.workoutstage

import com.belrovia.network.response.workout.WorkoutStagesResponse

interface WorkoutStageView {

    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun updateList(workoutStagesResponse: MutableList<WorkoutStagesResponse>)

}
