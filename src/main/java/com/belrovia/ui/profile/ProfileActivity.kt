/*
 * Lets the user pick one of eight avatar images, either as a step in a setup sequence or to change
 * the icon of a profile passed in through the intent. onCreate reads the intent extras, then wires
 * the click handlers, and only then, in edit mode, simulates a click on the profile's current
 * avatar, so the handlers exist before it fires. Each click records the chosen icon name in the
 * preferences and on the profile, dims the other avatars, and plays a jump animation whose end
 * decides where to navigate. The enableClick flag links that simulated click and the animation
 * callback so the preselection does not leave the screen.
 */
package com.belrovia.ui.profile

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.response.ProfielCreateResponse.Profile
import com.belrovia.ui.profilesettings.ProfileEditActivity
import com.belrovia.ui.BaseActivity
import com.belrovia.utils.ViewUtil
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : BaseActivity() {
    // Non-null puts the screen in edit mode; setProfilePref writes the chosen icon straight onto
    // this object, which is later passed to ProfileEditActivity.
    var profileModelToEdit: Profile? = null

    // Only tested for null or empty in gotoNextActivity; its text is never read.
    var comingFrom: String? = null

    // initEditModeView clears this before its simulated click, and that click's animation end sets
    // it back to true instead of navigating, so only a later real tap opens ProfileEditActivity.
    var enableClick = true
    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this, false, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        receiveIntentData()
        initView()

        if (profileModelToEdit != null) {
            btnBack.visibility = View.VISIBLE
            initEditModeView()
        } else {
            btnBack.visibility = View.GONE
        }

    }

    private fun initView() {
        // Marks the user as logged in each time this screen is created, in either mode.
        Power20Application.prefs?.isLoggedIn = true

        ivAvatar1?.let {
            makeSelectable(it)
        }
        ivAvatar2?.let {
            makeSelectable(it)
        }
        ivAvatar3?.let {
            makeSelectable(it)
        }
        ivAvatar4?.let {
            makeSelectable(it)
        }
        ivAvatar5?.let {
            makeSelectable(it)
        }
        ivAvatar6?.let {
            makeSelectable(it)
        }
        ivAvatar7?.let {
            makeSelectable(it)
        }
        ivAvatar8?.let {
            makeSelectable(it)
        }

        btnBack?.setOnClickListener {
            onBackPressed()
        }

    }

    // The icon is stored before the animation starts, so by the time onAnimationEnd navigates, the
    // preferences and the profile already hold the new value.
    private fun makeSelectable(imageView: ImageView) {
        imageView.setOnClickListener { view ->
            setProfilePref(view)
            imageView.isSelected = !imageView.isSelected
            deselectAllExcept(imageView)
            val animationSet = AnimatorInflater.loadAnimator(
                imageView.context,
                R.animator.jump_animation
            )
            animationSet.addListener(object : Animator.AnimatorListener {
                // Setup mode moves on after every tap; edit mode moves on only when enableClick is
                // true.
                override fun onAnimationEnd(p0: Animator) {
                    if (profileModelToEdit == null) {
                        gotoNextActivity()
                    } else {
                        if (enableClick) {
                            gotoProfileEditActivity()
                        } else
                            enableClick = true
                    }

                }

                override fun onAnimationCancel(p0: Animator) {

                }

                override fun onAnimationRepeat(p0: Animator) {

                }

                override fun onAnimationStart(p0: Animator) {

                }
            })
            animationSet.setTarget(imageView)
            animationSet.start()
        }
    }

    // Maps the clicked view to its icon name, so ivAvatar3 gives "User_Icon_3", and stores it on
    // the profile, if any, and in profileAvatarTemp. When prefs is null nothing is written, not
    // even to the profile, since the whole block sits inside the let.
    private fun setProfilePref(view: View) {
        Power20Application.prefs?.let {
            val iconName = when (view) {
                ivAvatar1 -> {
                    profileModelToEdit?.icon = "User_Icon_1"
                    "User_Icon_1"
                }
                ivAvatar2 -> {
                    profileModelToEdit?.icon = "User_Icon_2"
                    "User_Icon_2"
                }
                ivAvatar3 -> {
                    profileModelToEdit?.icon = "User_Icon_3"
                    "User_Icon_3"
                }
                ivAvatar4 -> {
                    profileModelToEdit?.icon = "User_Icon_4"
                    "User_Icon_4"
                }
                ivAvatar5 -> {
                    profileModelToEdit?.icon = "User_Icon_5"
                    "User_Icon_5"
                }
                ivAvatar6 -> {
                    profileModelToEdit?.icon = "User_Icon_6"
                    "User_Icon_6"
                }
                ivAvatar7 -> {
                    profileModelToEdit?.icon = "User_Icon_7"
                    "User_Icon_7"
                }
                ivAvatar8 -> {
                    profileModelToEdit?.icon = "User_Icon_8"
                    "User_Icon_8"
                }
                else -> {
                    // Any view that is not one of the eight avatars falls back to the first icon.
                    profileModelToEdit?.icon = "User_Icon_1"
                    "User_Icon_1"
                }
            }
            it.profileAvatarTemp = iconName
        }
    }

    // The view passed in ends up selected at full opacity; the other seven are unselected and
    // faded to 0.4 alpha.
    private fun deselectAllExcept(view: View) {
        for (imageView in getImageViews()) {
            if (imageView == view) {
                imageView.isSelected = true
                imageView.animate().alpha(1f) // Selected state
            } else {
                imageView.isSelected = false
                imageView.animate().alpha(0.4f) // Default non-selected state
            }
        }
    }

    private fun getImageViews(): Array<ImageView> {
        return arrayOf(
            ivAvatar1,
            ivAvatar2,
            ivAvatar3,
            ivAvatar4,
            ivAvatar5,
            ivAvatar6,
            ivAvatar7,
            ivAvatar8
        )
    }

    // A null or empty comingFrom leads to NameActivity, any other value to GenderActivity; this
    // activity is not finished here.
    internal fun gotoNextActivity() {
        if (comingFrom.isNullOrEmpty())
            startActivity(Intent(this@ProfileActivity, NameActivity::class.java))
        else
            startActivity(Intent(this@ProfileActivity, GenderActivity::class.java))
    }

    private fun receiveIntentData() {
        // The cast is to a nullable type, so a missing extra gives null, which means setup mode.
        profileModelToEdit = intent.getSerializableExtra("PROFILE_MODEL_TO_EDIT") as Profile?
        comingFrom = intent.getStringExtra("comingFrom")
    }

    private fun initEditModeView() {
        if (profileModelToEdit != null) {
            enableClick = false
            profileModelToEdit?.let {
                // Icons are matched by exact string; a name outside the eight performs no click,
                // so every avatar keeps its layout look.
                when (it.icon) {
                    "User_Icon_1" -> {
                        ivAvatar1.performClick()
                    }

                    "User_Icon_2" -> {
                        ivAvatar2.performClick()
                    }

                    "User_Icon_3" -> {
                        ivAvatar3.performClick()
                    }

                    "User_Icon_4" -> {
                        ivAvatar4.performClick()
                    }

                    "User_Icon_5" -> {
                        ivAvatar5.performClick()
                    }

                    "User_Icon_6" -> {
                        ivAvatar6.performClick()
                    }

                    "User_Icon_7" -> {
                        ivAvatar7.performClick()
                    }

                    "User_Icon_8" -> {
                        ivAvatar8.performClick()
                    }
                    else -> {}
                }
            }


        }
    }

    // Passes the profile, now carrying the new icon, to ProfileEditActivity, then finishes this
    // screen so it is not left on the back stack.
    internal fun gotoProfileEditActivity() {
        val intent = Intent(this@ProfileActivity, ProfileEditActivity::class.java).apply {
            putExtra("PROFILE_MODEL_TO_EDIT", profileModelToEdit)
        }
        launchActivity(intent)
        finish()
    }
}
