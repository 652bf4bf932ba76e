/*
 * Callbacks the verification presenter uses to drive its screen.
 */
package com.belrovia.ui.emailverification

interface EmailVerificationView {

    fun showProgress()

    fun hideProgress()

    fun showAlert(message: String)

    fun onVerifySuccess()

}
