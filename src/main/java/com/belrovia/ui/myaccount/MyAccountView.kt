/*
 * Screen callbacks for refreshing the account and profile views, showing progress and showing
 * alerts.
 */
package com.belrovia.ui.myaccount

interface MyAccountView {

    fun updateUI()
    fun updateUIProfile()

    fun showProgress()

    fun hideProgress(isupdatesuccess:Boolean)

    fun showAlert(message : String)

    fun showFinishingAlert(message : String)
}
