/*
 * A plain class, not a data class, so equality compares identity, not fields.
 */
package com.belrovia.network.request

class TodayWorkoutRequest(
    var date: String,
    var workoutStageId: String
)
