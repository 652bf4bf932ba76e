/*
 * Email-and-password payload; the tests send it to NetworkClient.login.
 */
package com.belrovia.network.request

data class UserRequest(
    val email: String,
    val password: String
)
