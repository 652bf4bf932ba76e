/*
 * Pairs an id and one WorkoutResponse with its own two URL strings.
 */
package com.belrovia.network.response.TodayWorkoutResponse

data class WorkoutListResponse (
    var id: String,
    var json_content: WorkoutResponse,
    var s3Url: String,
    var s3AudioUrl: String
)
