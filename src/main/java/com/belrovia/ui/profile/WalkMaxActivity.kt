/*
 * Asks how much the user walks and routes on from the answer, both during first-time profile setup
 * and when editing an existing profile. A profile passed in the intent switches the screen into
 * edit mode: answers then go into that profile object instead of the temporary preference fields.
 * The four answer buttons act as one single-select group, and each click drives the next step at
 * once, with no confirm button. The fourth option leads on to the push-up screen; any other answer
 * either checks the subscription (setup) or saves the profile (edit). Every network call reports
 * through a status callback that shows or hides the shared progress bar.
 */
package com.belrovia.ui.profile

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.ProfileCreateRequest
import com.belrovia.network.response.ProfielCreateResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.plan.ChoosePlanTypeActivity
import com.belrovia.ui.plan.PlanActivity
import com.belrovia.ui.profilesettings.ProfileEditActivity
import com.belrovia.utils.ProfileUtils
import com.belrovia.utils.ViewUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WalkMaxActivity : BaseActivity() {

    /**
     * Null means new-profile setup and non-null means edit mode. It is filled by
     * receiveIntentData, and every later branch between prefs and the profile object depends on
     * it.
     */
    var profileModelToEdit: ProfielCreateResponse.Profile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this, false, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walk_max)
        // This must run before the edit-mode check below, because that check reads the field it
        // sets.
        receiveIntentData()
        initViews()
        // This runs after initViews, so the profile's own icon replaces the temporary avatar
        // loaded there.
        if (profileModelToEdit != null) initEditModeView()
    }

    private fun initViews() {
        // This avatar comes from setup-time prefs; in edit mode initEditModeView loads the profile
        // icon over it.
        Power20Application.prefs?.profileAvatarTemp?.let {
            ProfileUtils.loadDp(it, this, findViewById(R.id.ivProfile))
        }
        Glide.with(this)
            .asGif()
            .load(R.drawable.jog_female)
            .into(findViewById<ImageView>(R.id.ivPushUp))

        // Each button is wired separately, and the safe call skips any button the layout lacks.
        findViewById<Button>(R.id.btnNotAtAll)?.let { singleSelect(it) }
        findViewById<Button>(R.id.btnFewMins)?.let { singleSelect(it) }
        findViewById<Button>(R.id.btnThirtyMins)?.let { singleSelect(it) }
        findViewById<Button>(R.id.btnOver1Hr)?.let { singleSelect(it) }
        findViewById<ImageView>(R.id.btnBack)?.setOnClickListener { onBackPressed() }
    }

    /**
     * Clicking a button selects it within the group and then maps it to its option string for
     * handleWalk. The final else branch gives the full-body option string to any view other than
     * the four buttons.
     */
    private fun singleSelect(singleSelectView: View) {
        singleSelectView.setOnClickListener {
            // The clicked view is the only one left selected. For example, tapping btnFewMins
            // after btnNotAtAll clears btnNotAtAll.
            getViewSet().forEach {
                it.isSelected = it == singleSelectView
            }

            if (singleSelectView == findViewById<Button>(R.id.btnNotAtAll)) {
                handleWalk(getString(R.string.beginner_first_level_first_option_api))
            } else if (singleSelectView == findViewById<Button>(R.id.btnFewMins)) {
                handleWalk(getString(R.string.beginner_first_level_second_option_api))
            } else if (singleSelectView == findViewById<Button>(R.id.btnThirtyMins)) {
                handleWalk(getString(R.string.beginner_first_level_third_option_api))

            } else if (singleSelectView == findViewById<Button>(R.id.btnOver1Hr)) {
                handleWalk(getString(R.string.beginner_first_level_fourth_option_api))

            } else {
                handleWalk(getString(R.string.option_one_full_body_workout_api))

            }


        }
    }


    /**
     * The answer is stored where the current mode keeps its data, and then the flow branches on
     * which option was chosen.
     */
    private fun handleWalk(walk: String) {
        if (profileModelToEdit == null) {
            Power20Application.prefs?.profileWalkTemp = walk
        } else {
            profileModelToEdit?.walk = walk
        }

        // The fourth option (btnOver1Hr) goes on to the push-up question. The extra carries
        // profileModelToEdit, which is null during setup, so the next screen sees the same mode.
        // The return skips clearing the push-up answer.
        if (walk == getString(R.string.beginner_first_level_fourth_option_api)) {
            val intent = Intent(this, PushUpsMaxActivity::class.java)
            intent.putExtra("PROFILE_MODEL_TO_EDIT", profileModelToEdit)
            launchActivity(intent)
            return
        }

        // Any other answer clears a push-up answer that may have been saved earlier, so it no
        // longer applies.
        if (profileModelToEdit == null) {
            Power20Application.prefs?.profilePushUpTemp = null
            checkSubscriptionData()
        } else {
            profileModelToEdit?.pushups = null
            saveProfile()
        }

    }

    /**
     * The workout-stage call is started first, and the profile update is built afterwards. The two
     * run in separate coroutines, so their callbacks can arrive in either order. A null walk or
     * pushups value is sent as an empty string, while name, age and gender are passed through as
     * they are.
     */
    private fun saveProfile() {
        createWorkStage(profileModelToEdit)

        val name = profileModelToEdit?.name
        val age = profileModelToEdit?.age
        val gender = profileModelToEdit?.gender
        val walk = profileModelToEdit?.walk ?: ""
        val pushups = profileModelToEdit?.pushups ?: ""

        // This is null only when there is no profile being edited.
        val updateRequest = profileModelToEdit?.let {
            ProfileCreateRequest(
                it.id,
                it.icon,
                name,
                it.is_parent,
                gender,
                age,
                it.can_jog,
                pushups,
                walk,
                it.is_active
            )
        }

        GlobalScope.launch(Dispatchers.Main) {
            // With no id or request, the coroutine ends before the call, and the progress bar is
            // never shown.
            val id = profileModelToEdit?.id ?: return@launch
            val updateRequest = updateRequest ?: return@launch

            ProfileRepository.updateProfile(this@WalkMaxActivity,
                id,
                updateRequest,
                { status, message, response ->
                    // status: 0 = loading, 1 = success, 2 = error
                    when (status) {
                        0 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                            Log.d("createProfile: ", "load")
                        }
                        1 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            if (response != null) {
                                Power20Application.prefs?.let {
                                    // The cached fields for the active profile are refreshed only
                                    // when the saved profile is that same profile. Editing any
                                    // other profile leaves them alone.
                                    if (it.profileId == response.id) {
                                        it.profileId = response.id
                                        it.profileAvatar = response.icon
                                        it.profileName = response.name
                                        it.profileAge = response.age
                                        it.profileGender = response.gender
                                        it.profileisParent = response.is_parent
                                    }
                                }
                                // Navigation happens only when the success result carries a
                                // response. A null response hides the bar and leaves the user on
                                // this screen.
                                gotoProfileEditActivity()

                            }
                        }
                        // An update failure only hides the bar, with no alert, unlike the other
                        // two calls.
                        2 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        }
                    }
                }
            )
        }
    }

    private fun gotoProfileEditActivity() {
        val intent = Intent(this, ProfileEditActivity::class.java)
        // The edited profile is passed on under the same extra key that this screen reads.
        intent.putExtra("PROFILE_MODEL_TO_EDIT", profileModelToEdit)
        launchActivityAsNewTask(intent)
    }

    /**
     * The views are looked up again on each call and returned in a new list of the four answer
     * buttons.
     */
    fun getViewSet(): ArrayList<View> {
        val walkViewsList = arrayListOf(
            findViewById<View>(R.id.btnNotAtAll),
            findViewById<View>(R.id.btnFewMins),
            findViewById<View>(R.id.btnThirtyMins),
            findViewById<View>(R.id.btnOver1Hr)

        )
        return walkViewsList
    }


    /**
     * After a setup-mode answer, this decides between the completion screen and a plan screen.
     */
    private fun checkSubscriptionData() {
        GlobalScope.launch(Dispatchers.Main) {
            SubscriptionRepository.checkSubscription(
                this@WalkMaxActivity,
                { status, message, response ->
                    // status: 0 = loading, 1 = success, 2 = error
                    when (status) {
                        0 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        }
                        1 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            // The plan type is saved, and an individual or family plan finishes
                            // setup at once.
                            response?.response?.plan_type?.let { planType ->
                                Power20Application.prefs?.planType = planType
                                if (planType.equals("individual") || planType.equals("family")) {
                                    gotoProfileCompleted()
                                    return@checkSubscription
                                }
                            }
                            val data = response?.response
                            // If the response or its inner data is missing, setup is treated as
                            // complete.
                            if (response == null || data == null) {
                                gotoProfileCompleted()
                                return@checkSubscription
                            }

                            // A true status marks a paid user. Otherwise the user is marked free
                            // and sent to choose a plan: ChoosePlanTypeActivity when isUserCount
                            // is 0, or else PlanActivity fixed to the individual plan.
                            if (response!!.response!!.status) {
                                Power20Application.prefs!!.isFreeUser = false
                                gotoProfileCompleted()
                            } else {
                                Power20Application.prefs!!.isFreeUser = true
                                if (Power20Application.prefs!!.isUserCount == 0) {
                                    val intent = Intent(
                                        this@WalkMaxActivity,
                                        ChoosePlanTypeActivity::class.java
                                    )
                                    intent.putExtra("IAM_FROM", "PROFILE_SETUP")
                                    intent.putExtra("IS_SUBSCRIBED", response.response!!.already_subscribed)
                                    launchActivity(intent)
                                } else {
                                    val intent = Intent(
                                        this@WalkMaxActivity, PlanActivity::class.java
                                    )
                                    intent.putExtra("IAM_FROM", "PROFILE_SETUP")
                                    intent.putExtra("IS_SUBSCRIBED", false)
                                    intent.putExtra("PLAN_TYPE", "individual")
                                    intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, false)
                                    launchActivity(intent)
                                }
                            }
                            // This is reached only when neither early return fired. For example,
                            // with plan_type "family" the early exit skips it, and
                            // isAlreadySubscribedUser keeps its old value.
                            Power20Application.prefs!!.isAlreadySubscribedUser = response!!.response!!.already_subscribed
                        }
                        2 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            // The server message is shown when there is one, and a fallback string
                            // otherwise.
                            alert(message ?: getString(R.string.very_first_time_download_error))
                        }
                    }
                }
            )
        }
    }

    private fun gotoProfileCompleted() {
        launchActivity(Intent(this, ProfileCompletedActivity::class.java))
    }


    private fun receiveIntentData() {
        // This is null when the extra is absent, which keeps the screen in setup mode.
        profileModelToEdit = intent.getSerializableExtra("PROFILE_MODEL_TO_EDIT") as ProfielCreateResponse.Profile?
    }

    /**
     * This only restores what is shown: the button matching the stored walk value is selected
     * without calling handleWalk. A value that matches none of the four options leaves no button
     * selected.
     */
    private fun initEditModeView() {
        profileModelToEdit?.let {
            it.icon?.let { ProfileUtils.loadDp(it, this, findViewById<ImageView>(R.id.ivProfile)) }
            it.walk?.let {
                when (it) {
                    getString(R.string.beginner_first_level_first_option_api) -> findViewById<Button>(R.id.btnNotAtAll)?.let { it.isSelected = true }
                    getString(R.string.beginner_first_level_second_option_api) -> findViewById<Button>(R.id.btnFewMins)?.let { it.isSelected = true }
                    getString(R.string.beginner_first_level_third_option_api) -> findViewById<Button>(R.id.btnThirtyMins)?.let { it.isSelected = true }
                    getString(R.string.beginner_first_level_fourth_option_api) -> findViewById<Button>(R.id.btnOver1Hr)?.let { it.isSelected = true }
                    else -> {}
                }
            }
        }
    }

    /**
     * Nothing happens without a profile or an id. The difficulty prefers pushups over walk, so
     * after a non-fourth answer, where pushups was just set to null, the walk value is sent. If
     * both are null, an empty string is sent.
     */
    fun createWorkStage(model: ProfielCreateResponse.Profile?) {
        if (model == null) return
        GlobalScope.launch(Dispatchers.Main) {
            val id = model.id ?: return@launch
            val difficultyLevel = model.pushups ?: model.walk ?: ""

            ProfileRepository.createWorkoutStage(
                id,
                difficultyLevel,
                this@WalkMaxActivity,
                { status, message, response ->
                    // status: 0 = loading, 1 = success, 2 = error
                    when (status) {
                        0 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        }
                        1 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            // On success the user's workout stage list is cleared and then
                            // refilled with just this response, the user is marked logged in, and
                            // the pending-workout flag is reset.
                            Power20Application.prefs!!.workoutstageId = response?.workout_stage_id
                            Power20Application.prefs!!.isLoggedIn = true
                            val user = Power20Application.prefs!!.getUser()
                            user.userWorkoutStage.clear()
                            response?.let { user.userWorkoutStage.add(it) }
                            Power20Application.prefs!!.setUser(user)

                            Power20Application.prefs?.hasPendingWorkout = false

                        }
                        2 -> {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            alert(message ?: getString(R.string.very_first_time_download_error))
                        }
                    }
                })
        }
    }
}
