/*
 * Callbacks the presenter uses to drive the sign-up screen's progress, alerts and navigation.
 */
package com.belrovia.ui.sigup

interface SignUpView {
    fun showProgress()
    fun hideProgress()
    fun onSignupSuccess()
    fun showAlert(message: String)
    fun launchDashboard()
    fun launchGetEmailScreen()
    fun launchSwitchProfile()
    fun launchChoosePregnancy()
}
