/*
 * Immutable request payload holding a single email string.
 */
package com.belrovia.network.request

data class EmailRequest(
    val email: String
)
