/*
 * Has the same shape as the Facebook request but keys on an Instagram user id and does not
 * implement Serializable.
 */
package com.belrovia.network.request

data class InstaLoginRequest(
    val instagram_user_id: String
) {
    lateinit var email: String
    lateinit var first_name: String
    /**
     * Starts as false; only set_email_verified changes it.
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
