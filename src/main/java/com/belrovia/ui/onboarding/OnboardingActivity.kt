/*
 * Entry screen whose login and sign-up buttons each open the matching activity through
 * BaseActivity.launchActivity; it keeps no state of its own.
 */
package com.belrovia.ui.onboarding

import android.content.Intent
import android.os.Bundle
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.sigup.SignUpActivity
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnboardingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // The synthetic button properties resolve only after setContentView, so these listeners
        // must come after it.
        btnLogin.setOnClickListener { launchActivity(Intent(this, LoginActivity::class.java)) }
        btnSignUp.setOnClickListener { launchActivity(Intent(this, SignUpActivity::class.java)) }
    }
}
