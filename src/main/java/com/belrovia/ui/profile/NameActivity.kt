/*
 * Collects the user's name, then opens GenderActivity. Tapping btnUnder10 with a non-blank name
 * stores the name and an age of 20 in the temporary prefs, clears the field error and moves on. A
 * blank name shows an error and stores nothing.
 */
package com.belrovia.ui.profile

import android.content.Intent
import android.os.Bundle

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.utils.ProfileUtils
import com.belrovia.utils.ViewUtil
import kotlinx.android.synthetic.main.activity_name.*

class NameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this,false,false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name)

        initView()
    }


    private fun initView() {

        Power20Application.prefs?.profileAvatarTemp?.let {
            ProfileUtils.loadDp(it, this, ivProfile)
        }

        btnUnder10?.setOnClickListener {
            // A null text makes the click do nothing; neither the error nor navigation happens.
            etNameFBW?.text?.let { text ->
                if(text.isNotBlank()) {

                    Power20Application.prefs?.profileNameTemp = etNameFBW?.text?.toString()
                    // This button always stores 20, whatever was typed.
                    Power20Application.prefs?.profileAgeTemp = 20
                    etNameFBW?.error = null

                    gotoNextActivity()
                } else {
                    // Whitespace such as "   " counts as blank, so it shows the error.
                    etNameFBW?.error = getString(R.string.name_error)
                }
            }
        }

        btnBack?.setOnClickListener {
            onBackPressed()
        }
    }

    private fun gotoNextActivity() {
        startActivity(Intent(this, GenderActivity::class.java))
    }
}
