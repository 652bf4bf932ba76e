/*
 * Callbacks the presenter uses to drive the forgot-password screen.
 */
package com.belrovia.ui.forgotpassword

interface ForgotPasswordView {
    public fun showProgress()
    public fun hideProgress()
    public fun startResetPassword()
    public fun showOtp()
    public fun showAlert(message:String)
}
