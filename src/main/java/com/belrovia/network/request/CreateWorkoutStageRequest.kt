/*
 * Pairs a stage with a due date that is assigned after construction.
 */
package com.belrovia.network.request

data class CreateWorkoutStageRequest(
    val stage: String
) {
    /**
     * This is declared in the body, so it is left out of equals, hashCode, copy and toString, and
     * reading it before assignment throws.
     */
    lateinit var dueDate: String
}
