/*
 * Groups a workout level with its ordered list of ExerciseResponse entries.
 */
package com.belrovia.network.response.TodayWorkoutResponse

data class WorkoutResponse(
    var workoutLevel: String,
    var exercises: ArrayList<ExerciseResponse>
)
