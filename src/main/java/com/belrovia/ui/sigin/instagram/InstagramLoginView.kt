/*
 * Callbacks the Instagram login presenter uses to drive the screen: the progress overlay, alerts,
 * navigation onward, and handing back fetched profile details.
 */
package com.belrovia.ui.sigin.instagram

import com.belrovia.network.response.instagram.InstagramUserDetailsResponse

interface InstagramLoginView {

    fun showProgress()

    fun hideProgress()

    fun showAlert(message: String)

    fun launchDashboard()

    fun launchChoosePregnancy()

    fun userDetailSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse)

    fun launchGetEmailScreen(instagramUserDetails: InstagramUserDetailsResponse)
}
