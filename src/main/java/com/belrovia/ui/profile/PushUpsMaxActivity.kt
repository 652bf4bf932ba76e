/*
 * Asks the user how many push-ups they can do, offers four ranges, and passes the chosen API value
 * on. If the intent carries a PROFILE_MODEL_TO_EDIT profile, the answer goes into that model: a
 * workout stage is created, the profile is updated on the server, and ProfileEditActivity opens.
 * Otherwise the answer goes into the temporary setup prefs, and a subscription check picks the
 * next screen. Each repository callback reports a status: 0 shows the progress bar, 1 delivers the
 * result and 2 is the error branch.
 */
package com.belrovia.ui.profile

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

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

class PushUpsMaxActivity : BaseActivity() {
    /**
     * Set only from the intent in receiveIntentData. When it is non-null, the screen is in edit
     * mode and handlePushups edits this object directly.
     */
    var profileModelToEdit: ProfielCreateResponse.Profile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this, false, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_ups_max)
        // Must run before the edit-mode check below. initViews runs first, so initEditModeView can
        // then overwrite the avatar, gif and prompt that initViews set from the temp prefs.
        receiveIntentData()
        initViews()

        profileModelToEdit?.let {
            initEditModeView()
        }

    }

    private fun initViews() {
        // Avatar and gender here come from the temporary setup prefs, not from the profile being
        // edited.
        Power20Application.prefs?.profileAvatarTemp?.let {
            ProfileUtils.loadDp(
                it,
                this, findViewById(R.id.ivProfile)
            )
        }
        // The male gif is the default. The gender check below replaces it for "female" or "other",
        // compared case-insensitively.
        Glide.with(this).asGif().load(R.drawable.pushup_male).into(findViewById(R.id.ivPushUp))

        Power20Application.prefs?.profileGenderTemp?.let {
            if (it.equals(
                    "female",
                    ignoreCase = true
                ) || it.equals("other", ignoreCase = true)
            ) {
                Glide.with(this).asGif().load(R.drawable.pushup_female)
                    .into(findViewById(R.id.ivPushUp))
                findViewById<TextView>(R.id.tvProfName)?.text =
                    "How many modified pushups can you do without stopping? "
            }
        }

        // Every answer button gets the same listener. Missing views are skipped by the safe calls.
        findViewById<Button>(R.id.btnUnder10)?.let {
            singleSelect(it)
        }
        findViewById<Button>(R.id.btnTen)?.let {
            singleSelect(it)
        }
        findViewById<Button>(R.id.btnTwenty)?.let {
            singleSelect(it)
        }
        findViewById<Button>(R.id.btnThirtyPlus)?.let {
            singleSelect(it)
        }
        findViewById<ImageView>(R.id.btnBack)?.let { it ->
            it.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * On click, only the tapped button in getViewSet is marked selected. The tapped view is then
     * matched by identity against the four buttons to pick its API string. The else branch sends
     * the first option, so an unmatched view never leaves the answer unset.
     */
    private fun singleSelect(button: View) {
        button.setOnClickListener {
            getViewSet().forEach { view ->
                view.isSelected = view == it

            }

            when {
                it == findViewById<Button>(R.id.btnUnder10) -> {
                    handlePushups(getString(R.string.option_one_full_body_workout_api))
                }
                it == findViewById(R.id.btnTen) -> {
                    handlePushups(getString(R.string.option_two_full_body_workout_api))
                }
                it == findViewById(R.id.btnTwenty) -> {
                    handlePushups(getString(R.string.option_three_full_body_workout_api))
                }
                it == findViewById(R.id.btnThirtyPlus) -> {
                    handlePushups(getString(R.string.option_four_full_body_workout_api))
                }
                else -> {
                    handlePushups(getString(R.string.option_one_full_body_workout_api))
                }
            }

        }
    }

    /**
     * Stores the answer in one of two places. In setup mode it goes into the temp prefs and the
     * subscription check follows. In edit mode it goes onto profileModelToEdit and the profile is
     * saved. Both modes clear the walk answer under the same condition.
     */
    fun handlePushups(pushup: String) {
        // Example: the walk temp holds the fourth walk option and the jog temp is false or null,
        // so walk is kept. If walk is any other value or null, or jog is true, walk becomes null.
        if (profileModelToEdit == null) {
            Power20Application.prefs?.profilePushUpTemp = pushup
            // The walk answer is kept only for the fourth walk option when jogging isn't possible
            if (!Power20Application.prefs?.profileWalkTemp.equals(
                    getString(R.string.beginner_first_level_fourth_option_api),
                    ignoreCase = false
                ) ||
                Power20Application.prefs?.profileJogTemp != null &&
                Power20Application.prefs?.profileJogTemp!!
            ) {
                Power20Application.prefs?.profileWalkTemp = null
            }
            checkSubscriptionData()
        } else {
            profileModelToEdit!!.pushups = pushup
            // Calling equals on a null walk returns false, so a null walk takes the clearing
            // branch and stays null.
            if (!profileModelToEdit!!.walk.equals(
                    getString(R.string.beginner_first_level_fourth_option_api),
                    ignoreCase = false
                ) ||
                profileModelToEdit!!.can_jog == true
            ) {
                profileModelToEdit!!.walk = null
            }
            // Despite its name, this only saves. ProfileEditActivity is opened later, from the
            // update callback in saveProfile.
            gotoProfileEditActivity()
        }

    }

    /**
     * Builds a new list on every call, in the same order as the four buttons. The click handler
     * uses it to clear all other selections.
     */
    fun getViewSet(): ArrayList<View> {
        return arrayListOf(
            findViewById<Button>(R.id.btnUnder10),
            findViewById(R.id.btnTen),
            findViewById(R.id.btnTwenty),
            findViewById(R.id.btnThirtyPlus)
        )
    }

    /**
     * Status 1 resolves in this order. First, a plan type of individual or family goes straight to
     * ProfileCompletedActivity. Next, a missing inner response also goes there. Otherwise the
     * status flag decides: true marks a paid user and finishes, false marks a free user and opens
     * a plan screen.
     */
    private fun checkSubscriptionData() {
        GlobalScope.launch(Dispatchers.Main) {
            SubscriptionRepository.checkSubscription(this@PushUpsMaxActivity) { status, message, response ->
                when (status) {
                    0 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // The plan type is saved to prefs whatever its value. Only individual and
                        // family end the callback early.
                        response?.response?.plan_type?.let { planType ->
                            Power20Application.prefs?.planType = planType
                            if (planType == "individual" || planType == "family") {
                                gotoProfileCompleted()
                                return@checkSubscription
                            }
                        }
                        if (response?.response != null) {
                            response?.response?.already_subscribed
                        } else {
                            gotoProfileCompleted()
                            return@checkSubscription
                        }
                        // The non-null assertions are reached only after the null check above,
                        // which returns when the inner response is null.
                        if (response!!.response.status) {
                            Power20Application.prefs!!.isFreeUser = false
                            gotoProfileCompleted()
                        } else {
                            Power20Application.prefs!!.isFreeUser = true
                            // With an isUserCount of 0, the user goes to ChoosePlanTypeActivity
                            // along with the server's already_subscribed flag. Any other count
                            // goes to PlanActivity with fixed extras: individual plan, not
                            // subscribed, not from the completion page.
                            if (Power20Application.prefs!!.isUserCount == 0) {
                                Intent(
                                    this@PushUpsMaxActivity,
                                    ChoosePlanTypeActivity::class.java
                                ).also {
                                    it.putExtra(
                                        "IS_SUBSCRIBED",
                                        response.response.already_subscribed
                                    )
                                    it.putExtra("IAM_FROM", "PROFILE_SETUP")
                                    launchActivity(it)
                                }
                            } else {
                                Intent(
                                    this@PushUpsMaxActivity,
                                    PlanActivity::class.java
                                ).also { intent ->
                                    intent.putExtra("IAM_FROM", "PROFILE_SETUP")
                                    intent.putExtra("IS_SUBSCRIBED", false)
                                    intent.putExtra("PLAN_TYPE", "individual")
                                    intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, false)
                                    startActivity(intent)
                                }
                            }
                        }
                        // Runs only on the branches above that did not return early. These are the
                        // paid and free cases, not the plan-type or missing-response exits.
                        Power20Application.prefs!!
                            .isAlreadySubscribedUser = response.response.already_subscribed
                    }
                    2 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        this@PushUpsMaxActivity.let {
                            // Falls back to a local error string when the server gives no message.
                            alert(message ?: getString(R.string.very_first_time_download_error))
                        }
                    }
                }
            }
        }
    }


    internal fun gotoProfileCompleted() {
        startActivity(Intent(this@PushUpsMaxActivity, ProfileCompletedActivity::class.java))
    }

    /**
     * When the extra is absent, the result is null and the cast to a nullable type passes. The
     * screen then stays in setup mode.
     */
    private fun receiveIntentData() {
        profileModelToEdit =
            intent.getSerializableExtra("PROFILE_MODEL_TO_EDIT")
                    as ProfielCreateResponse.Profile?
    }

    /**
     * Restores the saved answer by matching the stored pushups string against the four API
     * strings. A value that matches none leaves no button selected.
     */
    private fun initEditModeView() {
        if (profileModelToEdit != null) {
            profileModelToEdit?.let {
                it.icon?.let { iconUrl ->
                    ProfileUtils.loadDp(iconUrl, this, findViewById(R.id.ivProfile))
                }

                it.pushups?.let {
                    when {
                        it == getString(R.string.option_one_full_body_workout_api) -> {
                            findViewById<Button>(R.id.btnUnder10).isSelected = true
                        }
                        it == getString(R.string.option_two_full_body_workout_api) -> {
                            findViewById<Button>(R.id.btnTen).isSelected = true
                        }
                        it == getString(R.string.option_three_full_body_workout_api) -> {
                            findViewById<Button>(R.id.btnTwenty).isSelected = true
                        }
                        it == getString(R.string.option_four_full_body_workout_api) -> {
                            findViewById<Button>(R.id.btnThirtyPlus)?.isSelected = true
                        }
                    }
                }

                // Applies only when the profile has a gender. A null gender leaves whatever
                // initViews set from the temp prefs.
                it.gender?.let {
                    if (it.equals(
                            "female",
                            ignoreCase = true
                        ) || it.equals("other", ignoreCase = true)
                    ) {
                        Glide.with(this).asGif().load(R.drawable.pushup_female)
                            .into(findViewById(R.id.ivPushUp))
                        findViewById<TextView?>(R.id.tvProfName)?.text =
                            "How many modified pushups can you do without stopping? "
                    } else {
                        // Undoes a female or other setup left in the temp prefs by initViews.
                        Glide.with(this).asGif().load(R.drawable.pushup_male)
                            .into(findViewById(R.id.ivPushUp))
                        findViewById<TextView?>(R.id.tvProfName)?.text =
                            "How many pushups can you do without stopping?"
                    }
                }

            }
        }
    }

    private fun gotoProfileEditActivity() {
        saveProfile()
    }

    /**
     * Starts the workout-stage request in its own coroutine without waiting for it. Then it builds
     * the update request from the edited model. A null pushups or walk is sent as an empty string,
     * so a walk cleared in handlePushups reaches the server as "".
     */
    private fun saveProfile() {
       createWorkStage(profileModelToEdit)
        val id = profileModelToEdit?.id
        val profileIcon = profileModelToEdit?.icon
        val name = profileModelToEdit?.name
        val isParent = profileModelToEdit?.is_parent
        val age = profileModelToEdit?.age
        val gender = profileModelToEdit?.gender
        val canJog = profileModelToEdit?.can_jog
        val pushup = profileModelToEdit?.pushups ?: ""
        val walk = profileModelToEdit?.walk ?: ""
        val isActive = profileModelToEdit?.is_active


        val updateRequest = profileModelToEdit?.let {
            ProfileCreateRequest(
                it.id,
                profileIcon,
                name,
                isParent,
                gender,
                age,
                canJog,
                pushup,
                walk,
                isActive
            )
        }

        // A null id or request returns from the coroutine before any network call. No progress or
        // error is shown in that case.
        GlobalScope.launch(Dispatchers.Main) {
            ProfileRepository.updateProfile(
                this@PushUpsMaxActivity,
                id ?: return@launch, updateRequest ?: return@launch
            ) { status, message, profile ->
                when (status) {
                    0 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        Log.d("createProfile: ", "load")
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // The cached profile fields in prefs are refreshed only when they belong
                        // to the same profile id as the one returned. Editing another profile
                        // leaves them untouched.
                        if (profile != null) {
                            Power20Application.prefs?.let {
                                if (it.profileId == profile.id) {
                                    it.profileId = profile.id
                                    it.profileAvatar = profile.icon
                                    it.profileName = profile.name
                                    it.profileAge = profile.age
                                    it.profileGender = profile.gender
                                    it.profileisParent = profile.is_parent
                                }
                            }
                            // Passes the locally edited model, not the profile returned by the
                            // server. A new task is launched so ProfileEditActivity starts fresh.
                            Intent(
                                this@PushUpsMaxActivity,
                                ProfileEditActivity::class.java
                            ).also {
                                it.putExtra(
                                    "PROFILE_MODEL_TO_EDIT",
                                    profileModelToEdit
                                )
                                launchActivityAsNewTask(it)
                            }
                        }
                    }
                    // An update failure only hides the progress bar. No message is shown.
                    2 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }

                }
            }
        }
    }

    /**
     * Uses the pushups answer as the difficulty level, falls back to walk, then to "". On this
     * screen, handlePushups has already set pushups, so the chosen push-up option is what gets
     * sent.
     */
    fun createWorkStage(model: ProfielCreateResponse.Profile?) {
        if (model == null) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            // A profile without an id ends the coroutine silently, before any request.
            val profileId = model.id ?: return@launch
            val difficultyLevel = model.pushups ?: model.walk ?: ""


            ProfileRepository.createWorkoutStage(
                profileId, difficultyLevel, this@PushUpsMaxActivity
            ) { status, message, workStage ->
                when (status) {
                    0 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                        // On success the user is marked logged in. The stored user's stage list is
                        // replaced with just this stage, or left empty if none came back, and the
                        // pending-workout flag is cleared.
                        Power20Application.prefs!!.workoutstageId = workStage?.workout_stage_id
                        Power20Application.prefs!!.isLoggedIn = true
                        val user = Power20Application.prefs!!.getUser()
                        user.userWorkoutStage.clear()
                        if (workStage != null) {
                            user.userWorkoutStage.add(workStage)
                        }
                        Power20Application.prefs!!.setUser(user)
                        Power20Application.prefs?.hasPendingWorkout = false
                    }
                    2 -> {
                        // Makes a next button clickable again if this layout has one. The alert
                        // then shows the server message or the local fallback.
                        findViewById<Button>(R.id.btnNext)?.let { button ->
                            button.isClickable = true
                        }
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        this@PushUpsMaxActivity.let {
                            alert(message ?: getString(R.string.very_first_time_download_error))
                        }
                    }
                }
            }
        }

    }


}
