/*
 * Immutable response model for a workout stage: id and name.
 */
package com.belrovia.network.response.workout

data class WorkoutStagesResponse(
    val id: String,
    val name: String
)
