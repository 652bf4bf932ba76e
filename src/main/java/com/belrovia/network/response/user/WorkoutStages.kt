/*
 * Holds one workout stage record, and every field can change after construction.
 */
package com.belrovia.network.response.user

data class WorkoutStages(
    var workout_stage_id: String,
    var onboard_stage: String,
    var is_active: Boolean,
    var stage_due_date: String
)
