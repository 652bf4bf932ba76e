/*
 * Finishes a social login by asking for an email and then checking a one-time code. The first
 * press of the main button sends the typed email with the Instagram or Facebook details carried in
 * the intent. Once showOtp reveals the code field, the same button verifies the code, and the
 * resend link calls the presenter again with an empty code. The presenter, given this activity as
 * its GetEmailView, reports back through alerts, progress and the two launch methods.
 */
package com.belrovia.ui.sigin.email

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belrovia.R
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.sigin.email.presenter.GetEmailPresenterImpl
import com.belrovia.utils.AppConstants
import kotlinx.android.synthetic.main.activity_get_email.*

class GetEmailActivity : BaseActivity(), GetEmailView {

    private lateinit var presenter: GetEmailPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_email)
        presenter = GetEmailPresenterImpl(this, applicationContext)
        button.setOnClickListener {
            // The code field's visibility sets the mode: hidden sends the email, visible verifies
            // the code.
            if (otp.visibility == View.GONE) {
                socialLogin(email.text.toString())
            } else {
                presenter.verify(email.text.toString(), otp.text.toString(), false)
            }
        }
        resendotp.setOnClickListener {
            otp.setText("")
            otp.requestFocus()
            // The field is cleared just above, so a resend always passes an empty code, with true
            // as the third argument where the verify button passes false.
            presenter.verify(email.text.toString(), otp.text.toString(), true)
        }
        iv_back.setOnClickListener { onBackPressed() }
    }

    private fun socialLogin(emailText: String) {
        if (!presenter.validation(emailText)) return
        // Any other login type, including a missing extra, takes the Facebook branch.
        if (intent.getStringExtra(AppConstants.LOGIN_TYPE) == AppConstants.IG) {
            // The cast throws if the extra is missing or of another type. The request gets the
            // Instagram id, the typed email, and the username as first name.
            val details = intent.getSerializableExtra(AppConstants.INSTAGRAM_DETAILS) as InstagramUserDetailsResponse
            val instaLoginRequest = InstaLoginRequest(details.data.id)
            instaLoginRequest.email = emailText
            instaLoginRequest.first_name = details.data.username
            instaLoginRequest.login_type = AppConstants.IG
            presenter.instagramLogin(instaLoginRequest)
        } else {
            val facebookDetails = intent.getSerializableExtra(AppConstants.FB_DETAILS) as FacebookLoginRequest
            // The typed email overwrites whatever email the Facebook request from the intent held.
            facebookDetails.email = emailText
            presenter.socialLogin(facebookDetails)
        }
    }

    override fun showOtp() {
        resendotp.visibility = View.VISIBLE
        otp.visibility = View.VISIBLE
        button.text = resources.getString(R.string.verify)
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun launchDashboard() {
        launchActivityAsNewTask(Intent(this, DashboardActivity::class.java))
    }

    override fun launchChoosePregnancy() {
        launchActivityAsNewTask(Intent(this, ChoosePreganencyStage::class.java))
    }

    override fun onDestroy() {
        presenter.clearDisposable()
        super.onDestroy()
    }
}
