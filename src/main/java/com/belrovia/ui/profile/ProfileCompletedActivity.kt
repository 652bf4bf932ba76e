/*
 * Finishes sign-up by creating a profile on the server, then creating a workout stage for it, and
 * then opening the dashboard. onCreate either waits for the Next button (when the stored user
 * count is 0) or starts at once. Both paths build a request from the temporary profile values in
 * prefs and use two progress flags to pick the next step. createProfile stores the returned
 * profile in prefs and chains into createWorkStage, which marks the user as logged in, saves the
 * stage, clears the temporary choices and starts the dashboard. After a failed call, the flags let
 * a retry resume at the step that failed rather than repeat one that already succeeded.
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

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.request.ProfileCreateRequest
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.utils.ProfileUtils
import com.belrovia.utils.ViewUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProfileCompletedActivity : BaseActivity() {

    /**
     * Holds the push-up choice if one is stored, otherwise the walk choice, otherwise an empty
     * string; it is read once in onCreate and sent with the workout stage request.
     */
    var pushUpOrWalkSelected: String = ""
    /**
     * Set only after a create-profile success whose body carried a profile, so a later Next tap
     * skips straight to the workout stage using the stored profileId.
     */
    var isProfileCreateCallCompleted = false
    /**
     * Set at the end of a workout stage success; once both flags are true, a Next tap only reopens
     * the dashboard.
     */
    var isWorkstageCallCompleted = false
    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this, false, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_completed)
        // Example: push-up temp "10" with walk temp "5" gives "10"; push-up null with walk "5"
        // gives "5"; both null gives an empty string.
        pushUpOrWalkSelected = (Power20Application.prefs?.profilePushUpTemp
            ?: Power20Application.prefs?.profileWalkTemp) ?: ""
        initViews()
        // Unless the user count is 0, the welcome views are hidden and the profile is created right away
        if (Power20Application.prefs?.isUserCount == 0) {
            return
        }

        findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
        findViewById<TextView>(R.id.textView1)?.visibility = View.GONE
        findViewById<TextView>(R.id.tvProfName)?.visibility = View.GONE
        findViewById<ImageView>(R.id.ivProfile)?.visibility = View.GONE

        // On a fresh instance both flags are false, so this always starts createProfile; the
        // payload is null only when prefs is null, and then nothing runs while the views stay
        // hidden.
        preparePayload()?.let {
            if (!isProfileCreateCallCompleted) {
                createProfile(it)
            } else if (!isWorkstageCallCompleted) {
                Power20Application.prefs?.profileId?.let { it1 -> createWorkStage(it1) }
            } else {
                val intent = Intent(
                    applicationContext,
                    DashboardActivity::class.java
                )
                // NEW_TASK is needed because the start comes from the application context, and
                // CLEAR_TASK drops this activity and any earlier ones from the task, so Back does
                // not return to sign-up.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                applicationContext.startActivity(intent)
            }
        }
    }

    private fun initViews() {
        Power20Application.prefs?.profileAvatarTemp?.let {
            ProfileUtils.loadDp(
                it, this, findViewById(
                    R.id.ivProfile
                )
            )
        }
        Power20Application.prefs?.profileNameTemp?.let {
            findViewById<TextView>(R.id.tvProfName).text = "Welcome, $it!"
        }
        findViewById<Button>(R.id.btnNext)?.setOnClickListener {
            // The button is disabled at once to block repeated taps; only the failure branches of
            // the two callbacks make it clickable again.
            it.isClickable = false
            preparePayload()?.let {
                if (!isProfileCreateCallCompleted)
                    createProfile(it)
                else if (!isWorkstageCallCompleted)
                    Power20Application.prefs?.profileId?.let { it1 -> createWorkStage(it1) }
                else {
                    val intent = Intent(
                        applicationContext,
                        DashboardActivity::class.java
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    applicationContext.startActivity(intent)
                }
            }
        }
    }

    private fun createProfile(request: ProfileCreateRequest) {
        // Runs on the main thread because every callback branch touches views.
        GlobalScope.launch(Dispatchers.Main) {
            ProfileRepository.createProfile(this@ProfileCompletedActivity, request) { state, message, body ->
                when (state) {
                    // State 0 shows the spinner and keeps the button disabled until a later state
                    // arrives.
                    0 -> {
                        findViewById<Button>(R.id.btnNext)?.isClickable = false
                        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // A success without a profile in the body leaves the flag false and starts
                        // no workout stage.
                        body?.profile?.let { profile ->
                            Power20Application.prefs?.let {
                                it.profileId = profile.id
                                it.profileAvatar = profile.icon
                                it.profileName = profile.name
                                it.profileAge = profile.age
                                it.profileGender = profile.gender
                                it.profileisParent = profile.is_parent
                                // createWorkStage only launches a coroutine and returns, so the
                                // count increment and the flag below are applied before the stage
                                // result arrives.
                                if (!isWorkstageCallCompleted)
                                createWorkStage(profile.id)
                                it.profileCount += 1
                            }
                            isProfileCreateCallCompleted = true
                        }
                    }
                    // On failure the button is re-enabled so that a Next tap retries from this
                    // step; a generic error text is shown when no message is given.
                    2 -> {
                        findViewById<Button>(R.id.btnNext)?.isClickable = true
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        alert(message ?: getString(R.string.very_first_time_download_error))
                        Log.d("createProfile: ", "fail ${message}")
                    }
                }
            }
        }
    }

    private fun preparePayload(): ProfileCreateRequest? {
        // isCreate is true when no profileId is stored or the stored one is empty: null or ""
        // gives true, and any non-empty id gives false.
        val isCreate = !(Power20Application.prefs?.profileId?.let { it.isNotEmpty() } ?: false)
        val walk = Power20Application.prefs?.profileWalkTemp ?: ""
        val pushUp = Power20Application.prefs?.profilePushUpTemp ?: ""
        // Returns null only when prefs is null; missing walk or push-up values are sent as empty
        // strings.
        return Power20Application.prefs?.let {
            ProfileCreateRequest(
                null,
                it.profileAvatarTemp,
                it.profileNameTemp,
                isCreate,
                it.profileGenderTemp,
                it.profileAgeTemp,
                it.profileJogTemp,
                pushUp,
                walk,
                true
            )
        }
    }

    fun createWorkStage(profileId: String?) {
        // A null id returns without any network call and leaves the button and spinner as they
        // were.
        if (profileId == null) return
        GlobalScope.launch(Dispatchers.Main) {
            ProfileRepository.createWorkoutStage(
                profileId,
                pushUpOrWalkSelected,
                this@ProfileCompletedActivity
            ) { state, message, workStage ->
                when (state) {
                    0 -> {
                        findViewById<Button>(R.id.btnNext)?.isClickable = false
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        Power20Application.prefs!!.isLoggedIn = true
                        Power20Application.prefs!!.workoutstageId = workStage?.workout_stage_id
                        val user = Power20Application.prefs!!.getUser()

                        // The user's stage list is replaced rather than appended to: afterwards it
                        // holds only the new stage, or nothing if none came back.
                        user.userWorkoutStage.clear()
                        workStage?.let {
                            user.userWorkoutStage.add(it)
                        }
                        Power20Application.prefs!!.setUser(user)
                        // With both temporary choices cleared, a later onCreate would compute an
                        // empty pushUpOrWalkSelected.
                        Power20Application.prefs!!.profilePushUpTemp = null
                        Power20Application.prefs!!.profileWalkTemp = null
                        //Open Dashboard Activity
                        val intent = Intent(
                            applicationContext,
                            DashboardActivity::class.java
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        applicationContext.startActivity(intent)
                        Power20Application.prefs?.hasPendingWorkout = false
                        // Set last, after the dashboard is started, so the flag is only true once
                        // every save above has run.
                        isWorkstageCallCompleted = true
                    }
                    2 -> {
                        findViewById<Button>(R.id.btnNext)?.isClickable = true
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        alert(message ?: getString(R.string.very_first_time_download_error))
                    }
                }
            }
        }
    }
}
