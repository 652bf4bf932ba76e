/*
 * Holds one exercise entry: its name, a Double interval and a count.
 */
package com.belrovia.network.response.TodayWorkoutResponse

data class ExerciseResponse(
    var exercise: String,
    var interval: Double,
    var count: Int
)
