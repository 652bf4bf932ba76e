/*
 * Declares the single action that checks a forgot-password email, or an email and pin.
 */
package com.belrovia.ui.forgotpassword.presenter

interface ForgotPasswordPresenter {
    fun verify(email: String, otp: String, isOnlyEmail: Boolean)
}
