/*
 * Immutable response model holding only an id string.
 */
package com.belrovia.network.response.user

data class AccessToken(
    val id: String
)
