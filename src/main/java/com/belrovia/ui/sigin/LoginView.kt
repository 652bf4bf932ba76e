/*
 * Defines the calls the login presenter uses to drive its screen: moving to each post-login
 * destination, showing progress and alerts, and the Facebook email and account-migration steps.
 * LoginActivity implements it.
 */
package com.belrovia.ui.sigin

import com.belrovia.network.response.instagram.InstagramUserDetailsResponse

interface LoginView{
  fun launchAdminScreen()
  fun launchEmailVerification()
  fun showAlert(message: String)
  fun launchDashboard()
  fun launchSwitchProfile()
  fun launchChoosePregnancy()
  fun onInstagramUserDetailsSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse)
  fun launchGetEmailScreen()
  fun newUserMigration()
  fun oldUserMigration(email: String?,loginType:String,facebookUserId:String?)
  fun hideProgress()
  fun showProgress()
}
