/*
 * Presenter behind the email verification screen. verifyPin either asks the server to resend the
 * code or checks and sends the typed PIN. An accepted PIN starts a login with the same email and
 * password, and the result is saved to Power20Application.prefs before onVerifySuccess is called.
 * Every request runs on io, delivers on the main thread, and is held in one CompositeDisposable
 * that clear() empties.
 */
package com.belrovia.ui.emailverification.presenter

import android.content.Context
import android.text.TextUtils

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.EmailRequest
import com.belrovia.network.request.PinRequest
import com.belrovia.network.request.UserRequest
import com.belrovia.network.response.forgotpassword.ForgotPasswordResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.ui.emailverification.EmailVerificationView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * email is used by resend, verification and login; password is used only by the login step.
 */
class EmailVerificationImpl(private val emailVerificationView: EmailVerificationView,
                            private val context: Context,
                            private val email: String?, private val password: String?) : EmailVerification {

    /**
     * Made once and kept, so clear() reaches every call's subscription.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun verifyPin(pin: String, isEmail: Boolean) {
        if (NetworkUtils.isNetworkAvailable()) {
            // When isEmail is true but email is null, control falls into the PIN branch, which may
            // alert about the pin yet sends nothing because email is null.
            if (isEmail && email != null) {
                val emailRequest = EmailRequest(email)

                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)
                        .verify(emailRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            {
                                handleResendSuccess(it)
                            },
                            {
                                handleResendFailure(it)
                            }
                        )
                )
            } else if (validations(pin) && email != null) {
                // Progress stays visible through the follow-up login and is hidden only on a
                // failed status or an error.
                emailVerificationView.showProgress()
                // Parsing cannot fail because validations already rejected anything toIntOrNull
                // cannot read; leading zeros are lost, so "0042" is sent as 42.
                val pinRequest = PinRequest(email, pin.toInt())

                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)
                        .verify(pinRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            {
                                handleSuccess(it)
                            },
                            {
                                handleFailure(it)
                            }
                        )
                )
            }
        } else {
            val message = context.resources.getString(R.string.network_error)
            emailVerificationView.showAlert(message)
        }
    }

    private fun validations(pin: String): Boolean {
        // A PIN that is not a whole number within Int range is rejected like an empty one.
        if (TextUtils.isEmpty(pin) || pin.toIntOrNull() == null) {
            val message = context.resources.getString(R.string.pin_empty)
            emailVerificationView.showAlert(message)
            return false
        }
        return true
    }

    private fun handleSuccess(pinResponse: ForgotPasswordResponse) {
        // A true status goes straight to login with no alert; a false one ends the flow with the
        // server's message.
        if (pinResponse.status) {
            makeLoginCall()
        } else {
            emailVerificationView.hideProgress()
            emailVerificationView.showAlert(pinResponse.message)
        }
    }

    private fun handleResendSuccess(pinResponse: ForgotPasswordResponse) {
        // The response is not read: the fixed pin_sent text is shown whatever status or message it
        // carries.
        val message = context.resources.getString(R.string.pin_sent)
        emailVerificationView.showAlert(message)
    }

    private fun handleResendFailure(error: Throwable) {
        // There is no hideProgress here because the resend path never showed progress; a null
        // parsed message shows nothing.
        val errorMessage = ErrorParser.getError(error)
        errorMessage?.let {
            emailVerificationView.showAlert(errorMessage)
        }
    }
    private fun handleFailure(error: Throwable) {
        emailVerificationView.hideProgress()
        val errorMessage = ErrorParser.getError(error)
        errorMessage?.let {
            emailVerificationView.showAlert(errorMessage)
        }
    }

    private fun makeLoginCall() {
        // Runs only when both credentials came with the intent; otherwise no request is made.
        if(email!=null && password!=null){
            val user = UserRequest(email, password)
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(context)
                    .login(user)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { loginResponse -> handleLoginSuccess(loginResponse) },
                        { error -> handleLoginFail(error) }
                    )
            )
        }
    }

    private fun handleLoginSuccess(userResponse: UserResponse?) {
        // A null response does nothing, so onVerifySuccess is not reached.
        userResponse?.apply {
            accessToken?.let { Power20Application.prefs!!.accessToken = it.id }
            user?.let {
                with(Power20Application.prefs!!) {
                    setUser(it)
                    it.id?.let { userId = it  }
                    it.userMobileApplications?.apply {
                        // Only the first entry of userMobileApplications sets applicationId; an
                        // empty list or a null first entry leaves it unchanged.
                        if (this.size > 0 && get(0) != null) {
                            get(0).mobile_application_id?.let { applicationId = it }
                        }
                    }
                }
            }
            // Called for any non-null response, even when accessToken or user is null.
            emailVerificationView.onVerifySuccess()
        }
    }

    private fun handleLoginFail(error: Throwable) {
        // A login failure hides the progress that the PIN step left visible.
        emailVerificationView.hideProgress()
        val errorMessage = ErrorParser.getError(error)
        errorMessage?.let {
            emailVerificationView.showAlert(errorMessage)
        }
    }

    /**
     * Stops every pending request, so no result reaches the view once the screen is gone.
     */
    fun clear() {
        // clear disposes the held subscriptions but keeps the container usable, so later verifyPin
        // calls can still add to it.
        compositeDisposable?.clear()
    }
}
