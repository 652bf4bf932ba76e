/*
 * Screen for choosing a new password for the email passed in its intent. It hands both typed
 * fields to ResetPasswordImpl, which validates them and calls the server. ResetPasswordImpl then
 * drives this screen back through ResetPasswordView, toggling the progress view, showing alerts,
 * or moving to login.
 */
package com.belrovia.ui.resetpassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.resetpassword.presenter.ResetPasswordImpl
import com.belrovia.ui.sigin.LoginActivity

class ResetPasswordActivity: BaseActivity(), ResetPasswordView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        // Read once when the screen is created. If the extra is missing, the reset button silently
        // does nothing.
        val email = intent.getStringExtra(IntentConstants.EMAIL)
        val impl = ResetPasswordImpl(this, applicationContext)
        findViewById<Button>(R.id.reset_password).setOnClickListener {
            if(email != null)
            // Both fields are read at click time, so the latest text is sent each time.
            impl.reset(email, findViewById<EditText>(R.id.new_password).text.toString(), findViewById<EditText>(R.id.confirm_password).text.toString())
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun launchLogin() {
        val intent = Intent(this@ResetPasswordActivity, LoginActivity::class.java)
        // CLEAR_TOP returns to an existing LoginActivity in the task, and finish() removes this
        // screen, so Back does not return to it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        launchActivity(intent)
        finish()
    }

    override fun showAlert(message: String) {
        alert(message)
    }
}
