/*
 * Immutable request payload pairing an email with a password.
 */
package com.belrovia.network.request

data class PasswordRequest(
    val email: String,
    val password: String
)
