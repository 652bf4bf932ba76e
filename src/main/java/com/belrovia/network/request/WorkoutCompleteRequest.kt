/*
 * Wraps a single mutable workout identifier string for a network request.
 */
package com.belrovia.network.request

data class WorkoutCompleteRequest(
    var workoutId : String
)
