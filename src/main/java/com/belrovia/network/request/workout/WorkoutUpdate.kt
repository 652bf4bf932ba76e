/*
 * Pairs a stage id and an item id with an integer status value.
 */
package com.belrovia.network.request.workout

data class WorkoutUpdate(
    val workoutStageId: String,
    val id: String,
    val status: Int
)
