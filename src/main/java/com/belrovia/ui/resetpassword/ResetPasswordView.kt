/*
 * Callbacks the reset-password presenter uses to drive its screen.
 */
package com.belrovia.ui.resetpassword

interface ResetPasswordView {
    fun hideProgress()
    fun showProgress()
    fun launchLogin()
    fun showAlert(message: String)
}
