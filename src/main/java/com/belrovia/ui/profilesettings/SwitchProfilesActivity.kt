/*
 * Lists the account's profiles and lets the user either switch the active profile or, in manage
 * mode, open one for editing or begin adding a new one. On create, the activity reads where it was
 * opened from, attaches the adapter and asks ProfileRepository for the list. The status callback
 * fills the adapter and sets the limit and parent flags that the manage and add buttons read
 * later. Choosing a profile outside edit mode copies its details into Power20Application.prefs and
 * restarts the dashboard as a new task. The add button first runs the subscription check, which
 * stores the plan type before deciding whether to open ProfileActivity.
 */
package com.belrovia.ui.profilesettings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.brivoza.app.listener.OnListItemClickListener
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.response.ProfileListResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.profile.ProfileActivity
import com.belrovia.ui.profile.ProfileRepository
import com.belrovia.ui.profile.SubscriptionRepository

import kotlinx.android.synthetic.main.activity_switch_profiles.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SwitchProfilesActivity : BaseActivity(), OnListItemClickListener {

    //region variables
    var isBackpressed: Boolean = false
    /**
     * Holds the IAM_FROM extra; the nullable equals used in onBackPressed returns false for null,
     * so a missing extra falls through to the default back behaviour.
     */
    var iAmFrom: String? = null
    var switchProfileAdapter: SwitchProfileAdapter? = null
    /**
     * Stays false until a fetch succeeds, so the add button can reach the subscription check
     * before the list has loaded.
     */
    var isLimitReached = false
    /**
     * Set only when the profile matching the stored profileId is a parent and never reset to
     * false; it is handed to the adapter whenever edit mode is toggled.
     */
    var amIParent = false
    //endregion

    //region ==========================================Life Cycle Methods==========================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_profiles)
        initViews()
    }

    //endregion

    //region ==========================================Initialization Methods==========================================

    private fun initViews() {
        iAmFrom = intent.getStringExtra("IAM_FROM")
        initProfileList()
        fetchProfilesList()

        btnBack?.setOnClickListener {
            onBackPressed()
        }

        // Entering manage mode hides this button and shows the add controls; onBackPressed
        // reverses each of these changes.
        btnManage?.setOnClickListener {
            switchProfileAdapter?.setProfileEditMode(true, amIParent)
            it.visibility = View.GONE
            tvSwitchProfileTitle?.text = getString(R.string.manage_profiles)
            btnAddProfile?.visibility = View.VISIBLE
            tvAddUser?.visibility = View.VISIBLE
        }

        btnAddProfile?.setOnClickListener {
            if (isLimitReached) {
                alert("Already 5 profiles created for this user")
            } else {
                checkSubscriptionData()
            }
        }
    }

    private fun initProfileList() {
        switchProfileAdapter = SwitchProfileAdapter()
        rvProfiles?.adapter = switchProfileAdapter
        rvProfiles?.layoutManager = LinearLayoutManager(this)
    }

    private fun fetchProfilesList() {
        // Runs on the main dispatcher so the status callback can change views directly.
        GlobalScope.launch(Dispatchers.Main) {
            // status: 0 = started, 1 = success, 2 = failure
            ProfileRepository.getProfilesList(this@SwitchProfilesActivity, { status, msg, data ->
                when (status) {
                    0 -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    1 -> {
                        progressBar.visibility = View.GONE
                        data?.user?.firstOrNull()?.let { user ->
                            user.profile?.let { profileList ->
                                val activeProfileList = arrayListOf<ProfileListResponse.User.Profile?>()
                                for (profileObj in profileList) {
                                    // On a family plan only active profiles are kept, while other
                                    // plans also keep an inactive parent; for example, an inactive
                                    // parent plus one active child gives 1 entry on family and 2
                                    // otherwise.
                                    if (Power20Application.prefs?.planType == "family") {
                                        if (profileObj?.is_active == true) {
                                            activeProfileList.add(profileObj)
                                            // Rewritten after each add, so isUserCount ends equal
                                            // to the number of kept profiles.
                                            Power20Application.prefs?.isUserCount = activeProfileList.size
                                        }
                                    } else if ((profileObj?.is_parent == true) || (profileObj?.is_active == true)) {
                                        activeProfileList.add(profileObj)
                                        Power20Application.prefs?.isUserCount = activeProfileList.size
                                    }
                                    // The parent check looks at every returned profile, including
                                    // ones the filter above dropped.
                                    if (profileObj?.id == Power20Application.prefs?.profileId) {
                                        if (profileObj?.is_parent == true) {
                                            amIParent = true
                                        }
                                    }
                                }
                                // Null entries fail both checks and are never added, so
                                // filterNotNull here only narrows the element type.
                                switchProfileAdapter?.updateAdapter(activeProfileList.filterNotNull(), this@SwitchProfilesActivity)
                                // Five kept profiles already count as the limit, so the add button
                                // then shows the alert instead of checking the subscription.
                                isLimitReached = activeProfileList.size >= 5
                                Power20Application.prefs?.profileCount = activeProfileList.size
                            }
                        }
                    }
                    2 -> {
                        progressBar.visibility = View.GONE
                        // On failure the list, limit and parent flags keep whatever the last
                        // successful fetch set.
                        Log.d("createWorkStage: ", "fail $msg")
                        Toast.makeText(this@SwitchProfilesActivity, getString(R.string.very_first_time_download_error), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    //endregion

    //region ==========================================Helper Methods==========================================

    override fun onBackPressed() {
        if (switchProfileAdapter != null) {
            // While in edit mode, back leaves edit mode and restores the title and buttons instead
            // of closing the screen.
            if (switchProfileAdapter?.isEditMode() == true) {
                tvSwitchProfileTitle?.text = getText(R.string.switch_profiles)
                switchProfileAdapter?.setProfileEditMode(false, amIParent)
                btnManage?.visibility = View.VISIBLE
                btnAddProfile?.visibility = View.INVISIBLE
                tvAddUser?.visibility = View.INVISIBLE
            } else {
                // Both known sources go to the dashboard and differ only in the ISBACKPRESSED
                // value sent along.
                if (iAmFrom.equals("LOGIN_SCREEN")) {
                    isBackpressed = false
                    gotoDashboard()
                } else if (iAmFrom.equals("SWITCH_PROFILE_SCREEN")) {
                    isBackpressed = true
                    gotoDashboard()
                } else {
                    super.onBackPressed()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    //endregion

    //region ==========================================Override Methods==========================================

    override fun onListItemClicked(position: Int?) {
        if (switchProfileAdapter == null) {
            return
        }
        // A null position does nothing; the position is used directly as an index into the
        // adapter's list.
        val profileObj = position?.let { switchProfileAdapter?.getModelList()?.get(it) }
        if (profileObj != null) {
            if (switchProfileAdapter?.isEditMode() == true) {
                // Only the profile id is passed, so the edit screen must look the profile up
                // itself.
                launchActivity(Intent(this, ProfileEditActivity::class.java).apply {
                    putExtra("PROFILE_EDIT_MODEL", profileObj.id)
                })
            } else {

                // Every field is written before the dashboard starts so it opens on the chosen
                // profile, and any pending workout flag is cleared.
                Power20Application.prefs?.profileId = profileObj.id
                Power20Application.prefs?.profileAvatar = profileObj.icon
                Power20Application.prefs?.profileName = profileObj.name
                Power20Application.prefs?.profileAge = profileObj.age
                Power20Application.prefs?.profileGender = profileObj.gender
                Power20Application.prefs?.profileisParent = profileObj.is_parent
                Power20Application.prefs?.hasPendingWorkout = false
                // Takes the first workout stage entry; a profile without one stores no stage id.
                Power20Application.prefs?.workoutstageId = profileObj.userWorkoutStage.firstOrNull()?.workout_stage_id
                gotoDashboard()
            }
        }
    }

    //endregion

    //region ==========================================API Call Methods==========================================

    private fun gotoDashboard() {
        // The dashboard always receives SWITCH_PROFILE_SCREEN as its source, whichever screen
        // opened this one.
        launchActivityAsNewTask(Intent(this, DashboardActivity::class.java).apply {
            putExtra("IAM_FROM", "SWITCH_PROFILE_SCREEN")
            putExtra("ISBACKPRESSED", isBackpressed)
        })
    }

    private fun checkSubscriptionData() {
        GlobalScope.launch(Dispatchers.Main) {
            // status: 0 = started, 1 = success, 2 = failure
            SubscriptionRepository.checkSubscription(this@SwitchProfilesActivity, { status, msg, data ->
                when (status) {
                    0 -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    1 -> {
                        progressBar.visibility = View.GONE
                        // If the response has no plan_type, the progress bar is hidden and nothing
                        // else happens.
                        data?.response?.plan_type?.let { type ->
                            Power20Application.prefs?.planType = type
                            // A family plan at the profile limit only writes a log entry, while
                            // every other plan opens ProfileActivity.
                            if (type == "family") {
                                if (isLimitReached) {
                                    Log.d("---->", "test")
                                } else {
                                    launchActivity(Intent(this@SwitchProfilesActivity, ProfileActivity::class.java))
                                }
                            } else {
                                launchActivity(Intent(this@SwitchProfilesActivity, ProfileActivity::class.java))
                            }
                        }
                    }
                    2 -> {
                        progressBar.visibility = View.GONE
                        // Uses the server message when there is one and the generic download error
                        // otherwise.
                        val message = msg ?: getString(R.string.very_first_time_download_error)
                        alert(message)
                    }
                }
            })
        }
    }

    //endregion
}
