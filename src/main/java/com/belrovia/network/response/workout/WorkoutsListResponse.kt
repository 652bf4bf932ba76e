/*
 * Pairs a total count, kept as a string, with the list of workouts.
 */
package com.belrovia.network.response.workout

data class WorkoutsListResponse(
    val totalCount: String,
    val workouts: List<Workouts>
)
