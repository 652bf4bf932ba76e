/*
 * Wraps a single workout date, which is kept as a plain string.
 */
package com.belrovia.network.response.workouthistory

data class WorkoutHistory(var workout_date: String)
