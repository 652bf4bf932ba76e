/*
 * Callbacks for a workout row's preview and publish taps.
 */
package com.belrovia.prenatal.free

import com.belrovia.network.response.workout.Workouts

interface WorkoutUpdateIListener {
    fun onPreviewClick(workouts: Workouts)
    fun onUpdateClick(workouts: Workouts)
}
