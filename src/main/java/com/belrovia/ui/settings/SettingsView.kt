/*
 * Callbacks the settings presenter uses to drive progress, alerts and navigation after logout.
 */
package com.belrovia.ui.settings

interface SettingsView {
    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun onLogoutSuccess()
}
