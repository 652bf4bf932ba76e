package com.belrovia.network.request

/**
 * Holds a single immutable stage string and nothing else.
 */
data class CreateWorkoutStageResponse(
    val stage: String
)
