/*
 * Wraps a single status value, held as a String.
 */
package com.belrovia.network.response

data class BeginnerWorkoutStages(val status: String)
