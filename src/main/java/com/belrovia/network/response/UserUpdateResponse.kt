/*
 * Holds a single non-null, read-only first name for a user update.
 */
package com.belrovia.network.response

data class UserUpdateResponse(
        val first_name: String


)
