/*
 * Runs the forgot-password screen as the view side of ForgotPasswordPresenterImpl. One button
 * drives two steps: while the otp field is hidden, it calls verify with true. After the presenter
 * calls showOtp the field is visible, and the same button passes false along with the typed code.
 * The presenter reports back through the ForgotPasswordView methods, toggling the progress bar,
 * showing alerts or calling startResetPassword to move on.
 */
package com.belrovia.ui.forgotpassword

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.forgotpassword.presenter.ForgotPasswordPresenterImpl
import com.belrovia.ui.resetpassword.ResetPasswordActivity
import kotlinx.android.synthetic.main.activity_forgotpassword.*

class ForgotPasswordActivity : BaseActivity(), ForgotPasswordView {

    override fun showProgress() {
        progress.setVisibility(View.VISIBLE)

    }

    override fun hideProgress() {
        progress.setVisibility(View.GONE)
    }

    override fun startResetPassword() {
        var intent=Intent(this,ResetPasswordActivity::class.java)
        // Passes the entered email to ResetPasswordActivity, then finishes so Back does not return
        // to this screen.
        intent.putExtra(IntentConstants.EMAIL,email.text.toString())
        launchActivity(intent)
        finish()
    }

    // Reveals the otp field and the resend link and relabels the button, which moves the click
    // handler in onCreate to its second branch.
    override fun showOtp() {
        resendotp.setVisibility(View.VISIBLE)
        otp.setVisibility(View.VISIBLE)
        button.setText(resources.getString(R.string.verify))
    }


    override fun showAlert(message: String)
    {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogLayout = inflater.inflate(R.layout.custom_alert, null)
        builder.setView(dialogLayout)
        dialogLayout.findViewById<TextView>(R.id.tv_alert_message).text = message
        val dialog = builder.create()
        // Not cancelable, so the dialog closes only through its Okay button.
        dialog.setCancelable(false)
        dialogLayout.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.GONE
        dialogLayout.findViewById<TextView>(R.id.tv_alert_title).visibility = View.GONE
        dialogLayout.findViewById<TextView>(R.id.tv_alert_positive).text = "Okay"
        dialogLayout.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener { dialog.dismiss() }
        dialogLayout.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener{dialog.dismiss() }
        dialog.show()
        val window = dialog.window
        // Applied after show so the dialog's window spans the screen width and wraps its content
        // height.
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgotpassword)
        var presenter=ForgotPasswordPresenterImpl(this, getApplicationContext())
        button.setOnClickListener {
            var emailText=email.text.toString()
            var otpText=otp.text.toString()
            // The otp field's visibility marks the step: GONE means the first step and VISIBLE
            // means code entry. If the field were INVISIBLE, neither branch would match and the
            // tap would do nothing.
            if(otp.getVisibility()== View.GONE)
            {
                presenter.verify(emailText,otpText,true)
            }
            else if(otp.getVisibility()== View.VISIBLE){
                presenter.verify(emailText,otpText,false)
            }

        }
        iv_back.setOnClickListener {
            onBackPressed()
        }
        resendotp.setOnClickListener {
            // Clears the old code and repeats the first-step call with true, so the otp passed
            // along is always empty.
            otp.setText("")
            otp.requestFocus()
            presenter.verify(email.text.toString(),otp.text.toString(),true)
        }
    }
}
