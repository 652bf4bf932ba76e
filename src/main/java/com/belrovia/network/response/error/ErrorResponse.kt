/*
 * Response model wrapping exactly one value of type Error.
 */
package com.belrovia.network.response.error

data class ErrorResponse(
    val error: Error
)
