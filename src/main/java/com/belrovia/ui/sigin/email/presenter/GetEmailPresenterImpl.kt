/*
 * Drives the email step of sign-in. It runs Facebook or Instagram login, and when the server
 * returns no access token it asks the view for an OTP. It then sends an email-only or
 * email-and-PIN verify request. Each public request method checks the network first, runs the call
 * on the io scheduler, delivers results on the main thread and adds its subscription to one
 * CompositeDisposable. Responses with a token go through handleLogin, which saves the token, user,
 * user id and first application id in Power20Application.prefs and then opens the dashboard or the
 * pregnancy choice.
 */
package com.belrovia.ui.sigin.email.presenter

import android.content.Context
import android.text.TextUtils
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.common.Validations
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.EmailRequest
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.request.PinRequest
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.ui.sigin.email.GetEmailView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Reaches the screen only through GetEmailView callbacks, and uses the context for string
 * resources and for getting the network client.
 */
class GetEmailPresenterImpl   (private val getEmailView: GetEmailView, private val context: Context) :
    GetEmailPresenter {
    // One container for every request, so clearDisposable reaches all of them.
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    /**
     * Stays null until verify runs. verify stores the PIN text here, which is empty for an
     * email-only check, and handleVerifySuccess reads it when the response arrives.
     */
    private var otp:String?=null

    /**
     * Unlike validations, both checks always run, so an email that fails both gets two alerts.
     */
    fun validation(email: String): Boolean {

        var isValid = true

        if (TextUtils.isEmpty(email)) {
            isValid = false
            getEmailView.showAlert(context.getResources().getString(R.string.email_empty))
        }

        if (!Validations.isEmailValid(email)) {
            isValid = false
            getEmailView.showAlert(context.getResources().getString(R.string.email_invalid))
        }

        return isValid
    }

    /**
     * Stops at the first failed check, so the view gets at most one alert. The PIN check runs only
     * when isOtp is true, which verify passes on its PIN path.
     */
    private fun validations(email: String, otp: String,isOtp:Boolean):Boolean{

        var isValid = true

        if (TextUtils.isEmpty(email)) {
            isValid = false
            getEmailView.showAlert(context.getResources().getString(R.string.email_empty))
            return isValid
        }
        if (!Validations.isEmailValid(email)) {
            isValid = false
            getEmailView.showAlert(context.getResources().getString(R.string.email_invalid))
            return isValid
        }
        if(isOtp) {
            // A PIN that is not a whole number within Int range is rejected like an empty one.
            if (TextUtils.isEmpty(otp) || otp.toIntOrNull() == null) {
                isValid = false
                getEmailView.showAlert(context.getResources().getString(R.string.otp_empty))
                return isValid
            }
        }
        return isValid

    }


    /**
     * When offline, only the alert is shown and no request is made. A response with a token logs
     * in at once, and one without a token sends the user to the OTP step.
     */
    override fun socialLogin(socialLoginRequest: FacebookLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            val loginObserver: Observable<SocialLoginResponse> = NetworkClient.getNetworkClient(context).socialLogin(socialLoginRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

            compositeDisposable!!.add(loginObserver.subscribe(this::handleSocialLoginResponse, this::handleSocialLoginError))
        } else {
            getEmailView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * A missing access token means the account still needs email verification, so the view
     * switches to OTP entry instead of logging in.
     */
    fun handleSocialLoginResponse(socialLoginResponse: SocialLoginResponse) {
        if(socialLoginResponse.accessToken!=null) {
            handleLogin(socialLoginResponse)
        }else{
            getEmailView.showOtp()
        }

    }

    /**
     * Saves whichever parts of the response are present, then navigates from the workout stage
     * list. A non-empty list marks the user logged in and opens the dashboard, an empty list opens
     * the pregnancy choice, and a null list leaves the screen as it is.
     */
    private fun  handleLogin(socialLoginResponse: SocialLoginResponse?){
        if (socialLoginResponse!=null){

            if (socialLoginResponse.accessToken !=null){
                Power20Application.prefs!!.accessToken=socialLoginResponse.accessToken.id
            }

            if (socialLoginResponse.user !=null ){
                Power20Application.prefs!!.setUser(socialLoginResponse.user)
                if (socialLoginResponse.user.id !=null ){
                    Power20Application.prefs!!.userId=socialLoginResponse.user.id
                }

                // Only the first entry of userMobileApplications supplies the application id; any
                // later entries are ignored.
                if (socialLoginResponse.user.userMobileApplications != null && !socialLoginResponse.user.userMobileApplications.isEmpty()){
                    if(socialLoginResponse.user.userMobileApplications.get(0)!=null) {
                        if (socialLoginResponse.user.userMobileApplications.get(
                                0
                            ).mobile_application_id != null
                        ) {
                            Power20Application.prefs!!.applicationId =
                                socialLoginResponse.user.userMobileApplications.get(0).mobile_application_id
                        }
                    }
                }
            }

            if (socialLoginResponse.user !=null){
                if(socialLoginResponse.user.userWorkoutStage !=null){

                    if(!socialLoginResponse.user.userWorkoutStage.isEmpty()){
                        Power20Application.prefs!!.isLoggedIn=true
                        getEmailView.launchDashboard()
                    }else{
                        getEmailView.launchChoosePregnancy()
                    }

                }
            }
        }


    }


    /**
     * The message match ignores case, so any casing of the inactive-user text leads to the OTP
     * screen. A null parsed message shows nothing.
     */
    fun handleSocialLoginError(error: Throwable) {
        val errorMsg = ErrorParser.getError(error)
        if (errorMsg != null) {

            if(errorMsg.equals("User is inactive",true))
            {
               getEmailView.showOtp()
            }else {
                getEmailView.showAlert(errorMsg)
            }
        }
    }

    /**
     * Follows the same flow as socialLogin and shares its handlers, so a tokenless or inactive
     * Instagram account also ends at the OTP step.
     */
    override fun instagramLogin(instaLoginRequest: InstaLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            val loginObserver: Observable<SocialLoginResponse> = NetworkClient.getNetworkClient(context).socialInstagramLogin(instaLoginRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

            compositeDisposable!!.add(loginObserver.subscribe(this::handleSocialLoginResponse, this::handleSocialLoginError))
        } else {
            getEmailView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * isOnlyEmail chooses between an EmailRequest, which needs a valid email only, and a
     * PinRequest, which also needs a numeric PIN.
     */
    override fun verify(email: String, otp: String, isOnlyEmail: Boolean) {

        // Stored before the network check and validation, so even a call that is rejected replaces
        // the PIN that handleVerifySuccess later sees.
        this.otp=otp
        if (NetworkUtils.isNetworkAvailable()) {

            if(isOnlyEmail){

                if(validations(email,otp,false))
                {
                    makeApiCall(EmailRequest(email))
                }

            }else {
                if (validations(email, otp, true)) {
                    // validations has already rejected any otp for which toIntOrNull is null, so
                    // toInt parses the same value. Leading zeros are lost: "0042" is sent as 42.
                    makeApiCall(PinRequest(email, otp.toInt()))
                }
            }
        } else {
            getEmailView.showAlert(context.resources.getString(R.string.network_error))
        }

    }

/**
 * verifyRequest is either an EmailRequest or a PinRequest. The progress shown here is hidden by
 * handleEmailError or on some handleVerifySuccess paths.
 */
private fun makeApiCall(verifyRequest:Any){

    getEmailView.showProgress()
    val loginObserver: Observable<SocialLoginResponse> = NetworkClient.getNetworkClient(context).verifyGetEmail(verifyRequest)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

    compositeDisposable!!.add(loginObserver.subscribe(this::handleVerifySuccess, this::handleEmailError))
}

    /**
     * A null status takes the same path as true. Progress is hidden here when the stored otp is
     * empty, as in an email-only verify, or when handleLogin cannot navigate for want of an access
     * token, a user or a workout stage list. Otherwise it stays visible while handleLogin navigates.
     */
    internal fun handleVerifySuccess(socialLoginResponse: SocialLoginResponse) {
        if (socialLoginResponse.status != null) {
            if (socialLoginResponse.status == false) {
                getEmailView.hideProgress()
                // A false status with no message still shows an alert, with empty text.
                getEmailView.showAlert(socialLoginResponse.message ?: "")
            } else {
                if (otp!= null) {
                    if(otp?.length==0 || socialLoginResponse.accessToken == null || socialLoginResponse.user?.userWorkoutStage == null){
                        getEmailView.hideProgress()
                    }
                }
                if (socialLoginResponse.accessToken!=null) {
                    handleLogin(socialLoginResponse)
                }
            }
        }else{
            if (otp!= null) {
                if(otp?.length==0 || socialLoginResponse.accessToken == null || socialLoginResponse.user?.userWorkoutStage == null){
                    getEmailView.hideProgress()
                }
            }
            if (socialLoginResponse.accessToken!=null) {
                handleLogin(socialLoginResponse)
            }
        }
    }

    /**
     * Progress is hidden before parsing, so the spinner clears even when ErrorParser yields no
     * message to show.
     */
    internal fun handleEmailError(error: Throwable) {
        getEmailView.hideProgress()
        val errorMsg = ErrorParser.getError(error)
        if (errorMsg != null) {
            getEmailView.showAlert(errorMsg)
        }
    }

    /**
     * clear disposes every pending request, so their handlers no longer reach the view. The
     * container stays usable, so requests made afterwards are still tracked.
     */
    fun clearDisposable() {
        if (compositeDisposable != null)
            compositeDisposable!!.clear()
    }

}
