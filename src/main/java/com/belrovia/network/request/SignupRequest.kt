package com.belrovia.network.request

/**
 * Model used to provide information when signing up a new user.
 */
data class SignupRequest(
        val first_name: String,
        val email: String,
        val password: String,
        val subscribe_email_updates: Boolean,
        val login_type: String?,
        val facebook_user_id: String?
)
