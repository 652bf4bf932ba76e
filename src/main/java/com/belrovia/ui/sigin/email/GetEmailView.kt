/*
 * Callbacks a presenter uses to drive the email-and-code screen.
 */
package com.belrovia.ui.sigin.email

interface GetEmailView {
    fun showAlert(message: String)
    fun showOtp()
    fun showProgress()
    fun hideProgress()
    fun launchDashboard()
    fun launchChoosePregnancy()
}
