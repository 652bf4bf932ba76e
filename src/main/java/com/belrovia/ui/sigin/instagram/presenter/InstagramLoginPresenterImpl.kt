/*
 * Performs the two network steps of Instagram sign-in for an InstagramLoginView. getUserData
 * trades the access token for the Instagram profile, keeps it and hands it to the view. The view
 * then calls instagramLogin with a request built from that profile. The login response is saved to
 * the app preferences and chooses the next screen, while errors about a missing email or an
 * inactive user reopen the email step using the kept profile. Both requests run on the IO
 * scheduler and report on the main thread.
 */
package com.belrovia.ui.sigin.instagram.presenter

import android.content.Context
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.ui.sigin.instagram.InstagramLoginView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class InstagramLoginPresenterImpl(private val instagramLoginView: InstagramLoginView, private val context: Context) :
        InstagramLoginPresenter {

    /**
     * Null until the first request. Each request assigns a new instance, so clear() only reaches
     * the latest one.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Set when the profile arrives and read by handleSocialLoginError, so it must be assigned
     * before any login error is handled.
     */
    private lateinit var instagramUserDetails: InstagramUserDetailsResponse

    // this method fetches the Instagram user details for an access token
    override fun getUserData(token: String) {
        // When offline, no request is made and the network_error string is shown as an alert; the
        // progress overlay is not touched.
        if (NetworkUtils.isNetworkAvailable()) {
            instagramLoginView.showProgress()

            compositeDisposable = CompositeDisposable()
            // subscribeOn applies to the source wherever it sits in the chain, so the call runs on
            // IO. observeOn delivers both callbacks on the main thread, where views can be
            // updated.
            compositeDisposable!!.add(NetworkClient.getInstagramClient().getInstagramDetails(token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<InstagramUserDetailsResponse> { this.handleUserDetailSuccess(it) }, Consumer<Throwable> { this.handleUserDetailError(it) }))
        } else {
            val networkErrorMessage = context.resources.getString(R.string.network_error)
            instagramLoginView.showAlert(networkErrorMessage)
        }
    }

    // this method for calling social login API
    override fun instagramLogin(instaLoginRequest: InstaLoginRequest) {
        // Unlike getUserData, this request does not show the progress overlay.
        if (NetworkUtils.isNetworkAvailable()) {
            compositeDisposable = CompositeDisposable()
            compositeDisposable!!.add(NetworkClient.getNetworkClient(context).socialInstagramLogin(instaLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ socialLoginResponse -> handleSocialLoginResponse(socialLoginResponse) },
                            { throwable -> handleSocialLoginError(throwable) })

            )
        } else {
            val networkErrorMessage = context.resources.getString(R.string.network_error)
            instagramLoginView.showAlert(networkErrorMessage)
        }
    }

    /**
     * Writes the session into the preferences, each value only when present: the token id, the
     * user, the user id, and the mobile application id of the first userMobileApplications entry.
     * A non-empty userWorkoutStage marks the user logged in and opens the dashboard, and an empty
     * one opens the choose-pregnancy step. A null access token, user or stage list leaves the
     * screen unchanged.
     */
    fun handleSocialLoginResponse(socialLoginResponse: SocialLoginResponse) {

        if (socialLoginResponse.accessToken != null) {
            Power20Application.prefs!!.accessToken = socialLoginResponse.accessToken!!.id!!

            if (socialLoginResponse.user != null) {
                Power20Application.prefs!!.setUser(socialLoginResponse.user!!)

                if (socialLoginResponse.user!!.id != null)
                    Power20Application.prefs!!.userId = socialLoginResponse.user!!.id!!

                if (socialLoginResponse.user!!.userMobileApplications != null && socialLoginResponse.user!!.userMobileApplications!!.size > 0) {
                    if (socialLoginResponse.user!!.userMobileApplications!![0] != null && socialLoginResponse.user!!.userMobileApplications!![0].mobile_application_id != null)
                        Power20Application.prefs!!.applicationId = socialLoginResponse.user!!.userMobileApplications!![0].mobile_application_id!!
                }
            }

            if (socialLoginResponse.user != null && socialLoginResponse.user!!.userWorkoutStage != null) {
                if (socialLoginResponse.user!!.userWorkoutStage!!.size > 0) {
                    // Login success
                    Power20Application.prefs!!.isLoggedIn = true

                    instagramLoginView.launchDashboard()

                } else {
                    // Show create pregnancy
                    instagramLoginView.launchChoosePregnancy()
                }
            }
        }

    }

    /**
     * Compares the parsed message with exact server strings. Both known strings send the kept
     * profile to the email screen, any other non-null message is shown, and null is ignored.
     */
    fun handleSocialLoginError(throwable: Throwable) {
        val error = ErrorParser.getError(throwable)
        if (error == "Email id is mandatory") {
            instagramLoginView.launchGetEmailScreen(instagramUserDetails)

        }else
        if (error == "User is inactive") {
            instagramLoginView.launchGetEmailScreen(instagramUserDetails)

        }  else if (error != null) {
            instagramLoginView.showAlert(error)
        }
    }


    private fun handleUserDetailSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse) {
        instagramLoginView.hideProgress()
        instagramLoginView.userDetailSuccess(instagramUserDetailsResponse)
        // Assigned after the view call, yet still before any login callback runs. The view starts
        // instagramLogin synchronously, and its result is posted to the main thread, which runs it
        // only after this method returns.
        instagramUserDetails = instagramUserDetailsResponse
    }


    /**
     * Hides the overlay, and alerts only when the parser yields a message.
     */
    private fun handleUserDetailError(throwable: Throwable) {
        instagramLoginView.hideProgress()
        ErrorParser.getError(throwable)?.let { instagramLoginView.showAlert(it) }
    }


    /**
     * Disposes the subscriptions held by the current composite only.
     */
    fun clear() {
        compositeDisposable?.clear()
    }

}
