/*
 * Runs a password reset in order: a network check, then field validation, then a request sent on
 * the IO scheduler whose result is delivered on the main thread. Success sends the view to login.
 * Failure hides the progress view and shows the parsed error. Every problem reaches the user
 * through one ResetPasswordView alert.
 */
package com.belrovia.ui.resetpassword.presenter

import android.content.Context
import android.text.TextUtils

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.PasswordRequest
import com.belrovia.network.response.resetpassword.ResetPasswordResponse
import com.belrovia.ui.resetpassword.ResetPasswordView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ResetPasswordImpl(val resetPasswordView: ResetPasswordView, val context: Context): ResetPassword {
    private var compositeDisposable: CompositeDisposable? = null
    override fun clear() {
        compositeDisposable?.clear()
    }

    override fun reset(email: String, newPassword: String, confirmPassword: String) {
        if (NetworkUtils.isNetworkAvailable()) {
            if(validations(newPassword, confirmPassword)) {
                resetPasswordView.showProgress()
                // A new container is made on each valid submit, so clear() reaches only the most
                // recent request.
                compositeDisposable = CompositeDisposable()
                // Sends confirmPassword. Validation has already made it equal to newPassword.
                val request = PasswordRequest(email, confirmPassword)
                compositeDisposable?.apply {
                    add(NetworkClient.getNetworkClient(context).resetPassword(request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this@ResetPasswordImpl::handleSuccess, this@ResetPasswordImpl::handleFail))
                }
            }
        }else {
            val message = context.resources.getString(R.string.network_error)
            resetPasswordView.showAlert(message)
        }
    }

    /**
     * Progress is left visible here, because the view moves to login and finishes.
     */
    internal fun handleSuccess(resetPasswordResponse: ResetPasswordResponse) {
        resetPasswordView.launchLogin()
    }

    internal fun handleFail(error: Throwable) {
        resetPasswordView.hideProgress()
        val message = ErrorParser.getError(error)
        // A null parsed message shows no alert, and the progress view is still hidden.
        message?.let { resetPasswordView.showAlert(it) }
    }


    /**
     * Checks run in order and stop at the first failure, so only one alert appears. For example,
     * "" and "abc" report new_password_empty, not a mismatch. The equality check is exact and
     * case-sensitive.
     */
    private fun validations(newPassword: String, confirmPassword: String): Boolean {
        if(TextUtils.isEmpty(newPassword)) {
            val message = context.resources.getString(R.string.new_password_empty)
            resetPasswordView.showAlert(message)
            return false
        }else if(TextUtils.isEmpty(confirmPassword)) {
            val message = context.resources.getString(R.string.confirm_password_empty)
            resetPasswordView.showAlert(message)
            return false
        }else if(newPassword.equals(confirmPassword).not()) {
            val message = context.resources.getString(R.string.password_mismatch)
            resetPasswordView.showAlert(message)
            return false
        }
        return true
    }
}
