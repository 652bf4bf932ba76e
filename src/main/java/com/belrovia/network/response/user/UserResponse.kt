/*
 * Bundles an AccessToken and a User into one immutable value.
 */
package com.belrovia.network.response.user

data class UserResponse(
    val accessToken: AccessToken,
    val user: User
)
