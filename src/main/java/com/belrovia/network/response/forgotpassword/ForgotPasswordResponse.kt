/*
 * Holds a mutable status flag and message for password-reset replies.
 */
package com.belrovia.network.response.forgotpassword

data class ForgotPasswordResponse(
    var status: Boolean,
    var message: String,
)
