package com.belrovia.ui.forgotpassword.presenter

import android.content.Context
import android.text.TextUtils
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.common.Validations
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.EmailRequest
import com.belrovia.network.request.PinRequest
import com.belrovia.network.response.forgotpassword.ForgotPasswordResponse
import com.belrovia.ui.forgotpassword.ForgotPasswordView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ForgotPasswordPresenterImpl(
    private val forgotView: ForgotPasswordView,
    private val context: Context
) : ForgotPasswordPresenter {

    private var compositeDisposable: CompositeDisposable? = null
    private var otp: String? = null

    override fun verify(email: String, otp: String, isOnlyEmail: Boolean) {
        // This is stored before any check because handleVerifySuccess branches on whether this otp
        // is empty, not on isOnlyEmail, so an email-only request stores it empty.
        this.otp = if (isOnlyEmail) "" else otp
        if (NetworkUtils.isNetworkAvailable()) {
            if (isOnlyEmail) {
                if (validations(email, otp, false)) {
                    makeApiCall(EmailRequest(email))
                }
            } else {
                if (validations(email, otp, true)) {
                    makeApiCall(PinRequest(email, otp.toInt()))
                }
            }
        } else forgotView.showAlert(context.resources.getString(R.string.network_error))
    }

    /**
     * This takes Any so one verify endpoint can carry either an EmailRequest or a PinRequest.
     */
    private fun makeApiCall(forgotRequest: Any) {
        forgotView.showProgress()
        // Each call makes a fresh container, so clear() reaches only the most recent request.
        compositeDisposable = CompositeDisposable()
        compositeDisposable!!.add(
            NetworkClient.getNetworkClient(context).verify(forgotRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response -> handleVerifySuccess(response) }
                ) { error -> handleEmailError(error) })
    }

    fun handleVerifySuccess(forgotPasswordResponse: ForgotPasswordResponse) {
        // An empty pin means only the email was sent, so the pin step is shown next. A false status
        // takes the failure path below.
        if (otp != null && otp!!.isEmpty() && forgotPasswordResponse.status) {
            forgotView.hideProgress()
            forgotView.showOtp()
            forgotView.showAlert(context.resources.getString(R.string.pin_sent))
        } else {
            // On a true status, progress is left showing while the view moves to reset.
            if (forgotPasswordResponse.status) {
                forgotView.startResetPassword()
            } else {
                forgotView.hideProgress()
                forgotView.showAlert(forgotPasswordResponse.message)
            }
        }
    }

    fun handleEmailError(error: Throwable) {
        forgotView.hideProgress()
        val errorMessage = ErrorParser.getError(error)
        // When no message can be parsed, progress is hidden and no alert appears.
        if (errorMessage != null)
            forgotView.showAlert(errorMessage)
    }

    /**
     * Checks stop at the first failure, so only one alert is shown; isOtp adds the otp check,
     * which rejects an empty otp or one that is not a whole number within Int range.
     */
    private fun validations(email: String, otp: String, isOtp: Boolean): Boolean {

        if (TextUtils.isEmpty(email)) {
            forgotView.showAlert(context.resources.getString(R.string.email_empty))
            return false
        } else if (!Validations.isEmailValid(email)) {
            forgotView.showAlert(context.resources.getString(R.string.email_invalid))
            return false
        } else if (isOtp && (TextUtils.isEmpty(otp) || otp.toIntOrNull() == null)) {
            forgotView.showAlert(context.resources.getString(R.string.otp_empty))
            return false
        }

        return true
    }

    /**
     * Does nothing before a request was made.
     */
    fun clear() {
        compositeDisposable?.clear()
    }

}
