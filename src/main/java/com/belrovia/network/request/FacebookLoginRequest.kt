/*
 * Holds a Facebook user id as its only constructor value, plus profile fields and a verification
 * flag set after construction; it implements Serializable, so it can be written with Java
 * serialization.
 */
package com.belrovia.network.request

import java.io.Serializable

data class FacebookLoginRequest(
    val facebook_user_id: String
) : Serializable {
    lateinit var email: String
    lateinit var first_name: String
    /**
     * Starts as false and changes only through set_email_verified, the sole writer.
     */
    private var is_email_verified: Boolean = false
    lateinit var login_type: String
    fun is_email_verified(): Boolean {
        return is_email_verified
    }

    fun set_email_verified(email_verified: Boolean) {
        is_email_verified = email_verified
    }
}
