/*
 * Immutable request payload holding a single token string.
 */
package com.belrovia.network.request

data class ProfileRequest(
    val token: String
)
