/*
 * Screen where the user types the verification code sent to their email. onCreate reads the email
 * and password from the intent, shows the email in red inside the prompt, and builds an
 * EmailVerificationImpl. Both buttons call that presenter: resend passes true and proceed passes
 * false, each with the typed pin. The presenter answers through EmailVerificationView. On success
 * the screen logs an analytics event and opens ProfileActivity. onDestroy clears pending requests,
 * and back always leads to SignUpActivity.
 */
package com.belrovia.ui.emailverification

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.google.firebase.analytics.FirebaseAnalytics
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.emailverification.presenter.EmailVerificationImpl
import com.belrovia.ui.profile.ProfileActivity
import com.belrovia.ui.sigup.SignUpActivity
import kotlinx.android.synthetic.main.activity_email_verification.*

class EmailVerificationActivity: BaseActivity(), EmailVerificationView {

    private lateinit var emailVerificationImpl: EmailVerificationImpl

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun onVerifySuccess() {
        val bundle = Bundle()
        // If prefs or the stored email is null, the bundle stays empty and the event is logged
        // without user_email.
        val userEmail = Power20Application.prefs?.getUserEmail()
        userEmail?.let {
            bundle.putString("user_email", userEmail)
        }

        //Log the Email Verified Event
        val mFirebase = FirebaseAnalytics.getInstance(this)
        mFirebase.logEvent("email_verified",bundle)

        val profileIntent = Intent(this, ProfileActivity::class.java).apply { putExtra("comingFrom", "SignUp") }

        launchActivity(profileIntent)
        // Finishing means going back from the profile does not return to this screen.
        finish()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_verification)

        //retrieve email/password from the intent
        val email = intent.getStringExtra(IntentConstants.EMAIL)
        val password = intent.getStringExtra(IntentConstants.PASSWORD)

        //colored email text view
        val emailTextView: TextView = findViewById(R.id.tvConfirmEmail)
        // A missing email becomes an empty string, so the prompt shows no address.
        emailTextView.customTextView(email ?: "")

        //create presenter
        emailVerificationImpl = EmailVerificationImpl(this, applicationContext, email, password)

        //resend OTP
        resendotp.setOnClickListener {
            emailVerificationImpl.verifyPin(pin.text.toString(), true)
        }

        proceed.setOnClickListener {
            emailVerificationImpl.verifyPin(pin.text.toString(), false)
        }
        iv_back?.setOnClickListener { onBackPressed() }
    }

    //colored email text
    private fun TextView.customTextView(text: String) {
        val spannableBuilder = SpannableStringBuilder("Please enter the verification code number we sent to ")
        spannableBuilder.append(text)
        // The span starts at the total length minus the email length, so only the appended email
        // turns red; an empty email gives an empty range.
        spannableBuilder.setSpan(ForegroundColorSpan(Color.RED), spannableBuilder.length - text.length, spannableBuilder.length, 0)
        setText(spannableBuilder, TextView.BufferType.SPANNABLE)
    }

    override fun onBackPressed() {
        // super is not called, so back never pops this screen the usual way; it always opens
        // SignUpActivity.
        launchActivityAsNewTask(Intent(this, SignUpActivity::class.java))
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, ending the presenter's in-flight verify and login calls as
        // the screen goes away.
        emailVerificationImpl.clear()
        super.onDestroy()
    }
}
