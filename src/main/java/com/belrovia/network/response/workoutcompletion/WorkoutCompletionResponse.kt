/*
 * Carries a completion flag, a workout count against an outOf total, and the history entries.
 */
package com.belrovia.network.response.workoutcompletion

import com.belrovia.network.response.workouthistory.WorkoutHistory

data class WorkoutCompletionResponse(
    var status: Boolean,
    var workoutCount: Int,
    var outOf: Int,
    var wHistory: List<WorkoutHistory>
)
