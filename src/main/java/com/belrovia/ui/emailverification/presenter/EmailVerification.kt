/*
 * Single entry point: verify an entered PIN or resend the code.
 */
package com.belrovia.ui.emailverification.presenter

interface EmailVerification {

    fun verifyPin(pin: String, isEmail: Boolean)

}
