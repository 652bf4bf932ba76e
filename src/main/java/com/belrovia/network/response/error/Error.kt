/*
 * Pairs an error message with its integer status code, both required.
 */
package com.belrovia.network.response.error

data class Error(
    val message: String,
    val statusCode: Int
)
