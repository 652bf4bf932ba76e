/*
 * Contract the activity uses to fetch one page of a stage's workouts and to send a workout status
 * update.
 */
package com.belrovia.ui.admin.workoutlist

import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.request.workout.WorkoutstageRequest

interface AdminWorkoutListPresenter {
    fun callWorkoutList(workoutRequest: WorkoutstageRequest, pagecount: Int,searchValue:String)
    fun callWorkoutUpdate(workoutUpdate: WorkoutUpdate)
}
