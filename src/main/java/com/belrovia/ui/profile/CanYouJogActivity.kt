/*
 * Asks whether the user can jog and routes the answer: Yes opens PushUpsMaxActivity, No opens
 * WalkMaxActivity. Both buttons share one click handler that saves the answer to the temporary
 * prefs and forwards the profile under the "PROFILE_MODEL_TO_EDIT" extra. A profile arriving in
 * that extra puts the screen in edit mode. onCreate must read the intent before the edit-mode
 * check so the saved answer is preselected.
 */
package com.belrovia.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.response.ProfielCreateResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.utils.ProfileUtils
import com.belrovia.utils.ViewUtil
import kotlinx.android.synthetic.main.activity_can_you_jog.*

class CanYouJogActivity : BaseActivity() {

    // Stays null when the launching intent carries no "PROFILE_MODEL_TO_EDIT" extra, as when
    // GenderActivity starts this screen.
    var profileModelToEdit: ProfielCreateResponse.Profile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this,false,false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_can_you_jog)
        receiveIntentData()
        initView()
        // Runs after initView, so an edited profile's icon is loaded after the temporary avatar.
        profileModelToEdit?.let { initEditModeView() }
    }

    private fun initView() {
        Power20Application.prefs?.profileAvatarTemp?.let {
            ProfileUtils.loadDp(it, this, ivProfile)
        }
        Glide.with(this).asGif().load(R.drawable.jog_female).into(ivJog)

        btnNo?.singleSelect()
        btnYes?.singleSelect()

        btnBack?.setOnClickListener {
            onBackPressed()
        }
    }

    // Selects only the clicked option and opens the next step for that answer
    private fun View.singleSelect() = run {
        setOnClickListener { view ->
            getViewSet().forEach {
                // Only the clicked view stays selected; every other view in the set is cleared.
                it.isSelected = it == view
            }
            // Stored before navigating, so the prefs hold the answer even if the next screen is
            // left with Back.
            Power20Application.prefs?.profileJogTemp = btnYes?.isSelected
            if(btnYes?.isSelected == true){
                // The model is only changed in edit mode; when it is null, a null extra is still
                // forwarded.
                profileModelToEdit?.can_jog = true
                launchActivity(Intent(this@CanYouJogActivity, PushUpsMaxActivity::class.java).apply {
                    putExtra("PROFILE_MODEL_TO_EDIT",profileModelToEdit)
                })
            }else{
                profileModelToEdit?.can_jog = false
                launchActivity(Intent(this@CanYouJogActivity, WalkMaxActivity::class.java).apply {
                    putExtra("PROFILE_MODEL_TO_EDIT",profileModelToEdit)
                })
            }

        }
    }

    fun getViewSet(): ArrayList<View> {

        return arrayListOf(btnNo, btnYes)
    }

    private fun initEditModeView() {

        profileModelToEdit?.let {

            it.icon?.let { it1 ->
                ProfileUtils.loadDp(it1,this,ivProfile)
            }

            it.can_jog?.let {

                // The if/else yields a non-null button, or the return leaves initEditModeView when
                // the button is absent; for example, can_jog = false selects btnNo.
                if(it){
                    btnYes?:return
                }else{
                    btnNo?:return
                }.isSelected = true

            }


        }
    }

    private fun receiveIntentData(){
        // The cast targets a nullable type, so a missing extra gives null rather than an
        // exception.
        profileModelToEdit = intent.getSerializableExtra("PROFILE_MODEL_TO_EDIT") as ProfielCreateResponse.Profile?
    }
}
