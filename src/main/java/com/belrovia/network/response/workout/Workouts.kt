/*
 * Holds one workout's fields as strings; Serializable lets Java serialization carry whole
 * instances.
 */
package com.belrovia.network.response.workout

import java.io.Serializable

data class Workouts(
    val id: String,
    val name: String,
    val sequence_no: String,
    val status: String,
    val workout_stage_id: String
) : Serializable
