/*
 * Top-level response: a list of WorkoutListResponse entries plus two URL strings.
 */
package com.belrovia.network.response.TodayWorkoutResponse

data class TodayWorkoutResponse(
    var todayWorkout: ArrayList<WorkoutListResponse>,
    var s3Url: String,
    var s3AudioUrl: String
)
