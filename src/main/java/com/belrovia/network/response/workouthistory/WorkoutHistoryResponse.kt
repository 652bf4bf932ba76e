/*
 * Holds workout history entries in a MutableList, so holders can add or remove entries.
 */
package com.belrovia.network.response.workouthistory

data class WorkoutHistoryResponse(var wHistory: MutableList<WorkoutHistory>)
