/*
 * Bundles a workout stage identifier with a filter type string for a request.
 */
package com.belrovia.network.request.workout

data class WorkoutRequest(
    val workoutStageId: String,
    val filterType: String
)
