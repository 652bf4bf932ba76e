/*
 * Lets the user pick one of three genders. Each button marks itself selected, clears the other
 * two, stores a fixed string ("Male", "Female" or "Other") as the temporary gender in prefs, and
 * opens CanYouJogActivity. The intent carries no profile extra, so that screen starts outside edit
 * mode.
 */
package com.belrovia.ui.profile

import android.content.Intent
import android.os.Bundle

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.utils.ProfileUtils
import com.belrovia.utils.ViewUtil
import kotlinx.android.synthetic.main.activity_gender.*

class GenderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this,false,false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gender)

        initView()
    }

    private fun initView() {

        Power20Application.prefs?.profileAvatarTemp?.let {
            ProfileUtils.loadDp(it, this, ivProfile)
        }

        // Each click also relaunches the next screen, so a second tap on the same button starts
        // CanYouJogActivity again.
        btnMale?.setOnClickListener {
            it.isSelected = true
            btnFemale.isSelected = false
            btnOther.isSelected = false
            Power20Application.prefs?.profileGenderTemp = "Male"
            launchActivity(Intent(this, CanYouJogActivity::class.java))
        }
        btnFemale?.setOnClickListener {
            it.isSelected = true
            btnMale.isSelected = false
            btnOther.isSelected = false
            Power20Application.prefs?.profileGenderTemp = "Female"
            launchActivity(Intent(this, CanYouJogActivity::class.java))
        }
        btnOther?.setOnClickListener {
            it.isSelected = true
            btnMale.isSelected = false
            btnFemale.isSelected = false
            Power20Application.prefs?.profileGenderTemp = "Other"
            launchActivity(Intent(this, CanYouJogActivity::class.java))
        }

        // Going back leaves the stored gender in prefs unchanged.
        btnBack?.setOnClickListener {
            onBackPressed()
        }
    }

}
