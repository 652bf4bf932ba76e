/*
 * Lets the user view and edit one profile's name, age and gender, deactivate it, or go on to add
 * another profile. The profile arrives either as a serialized object in the intent or as an id
 * that getRemoteProfileData loads through ProfileRepository. Either way it ends up in model, and
 * setInitData fills the views from it. Every network call runs in a GlobalScope coroutine on the
 * main thread and reports back through a status callback, and the progress bar follows that
 * status. When workStageModified is set, saving also requests a workout stage and back navigation
 * restarts the dashboard. Successful changes to the current profile are copied into
 * Power20Application.prefs.
 */
package com.belrovia.ui.profilesettings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.request.ProfileCreateRequest
import com.belrovia.network.response.ProfielCreateResponse
import com.belrovia.network.response.ProfileListResponse
import com.belrovia.network.response.dashboard.CheckSubscriptionResponse
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.profile.CanYouJogActivity
import com.belrovia.ui.profile.ProfileActivity
import com.belrovia.ui.profile.ProfileRepository
import com.belrovia.ui.profile.SubscriptionRepository
import com.belrovia.utils.ProfileUtils
import com.belrovia.utils.ViewUtil
import kotlinx.android.synthetic.main.activity_profile_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProfileEditActivity : BaseActivity() {

    /**
     * Profile being edited, filled from the intent extra or by getRemoteProfileData, and read by
     * every save, delete and navigation path. While it is null, setInitData leaves the views
     * untouched, and saveProfile and deleteProfile build no request, so their coroutines return
     * without calling the server.
     */
    var model: ProfielCreateResponse.Profile? = null
    /**
     * Server id used for the detail, update and delete calls. It comes from the PROFILE_EDIT_MODEL
     * extra and is replaced by model's id whenever a model with an id is passed.
     */
    var profileId: String? = null
    /**
     * True only when the profile came in the intent. It then makes saving also call
     * createWorkStage, and makes back navigation restart the dashboard instead of just finishing.
     */
    var workStageModified = false
    /**
     * Set by fetchProfilesList on each resume and checked by the add-profile button. It stays
     * false until the first list response arrives.
     */
    var isLimitReached = false
    /**
     * The order fixes the spinner positions: setInitData selects an entry by case-insensitive
     * match on the stored gender, and saveProfile reads the text back by selected position.
     */
    val genderList =
        arrayOf("Male", "Female", "Other")

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        // Intent data must be read before initViews, because initViews calls setInitData, and that
        // fills the views only if model is already set.
        receiveIntentData()
        initViews()
        // Without a passed model, the profile is loaded by id; that path leaves the screen if
        // profileId is missing or the request fails.
        if (model == null) getRemoteProfileData()
        else{

            // A passed model counts as changed from the start, so Save is enabled without touching
            // any edit button.
            btnSaveProfile?.isEnabled=true
            workStageModified = true
            ProfileUtils.loadDp(model?.icon, this, ivProfileImage)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from ProfileActivity after adding a profile,
        // so isLimitReached reflects the current count before Add is tapped.
        fetchProfilesList()
    }

    /**
     * Recounts the user's profiles to set isLimitReached. Only the first user entry's profile list
     * is examined, and an empty or missing list leaves the flag as it was.
     */
    private fun fetchProfilesList()
    {
        GlobalScope.launch(Dispatchers.Main) {
            // status: 0 loading, 1 success, 2 error
            ProfileRepository.getProfilesList(this@ProfileEditActivity) { status: Int, message: String?, response: ProfileListResponse? ->
                when (status) {
                    0 -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    1 -> {
                        progressBar.visibility = View.GONE
                        response?.user?.let {
                            if (it.isNotEmpty()) {
                                it[0]?.profile?.let {
                                    val profilesList = ArrayList<ProfileListResponse.User.Profile?>()
                                    for(i in it)
                                    {

                                        // On a family plan, only active profiles and parents count
                                        // toward the limit; a profile with is_active false is
                                        // skipped unless it is a parent.
                                        if(Power20Application.prefs?.planType =="family") {
                                            if(i?.is_active==true || i?.is_parent==true) profilesList.add(i)
                                        }else{
                                            // counts parents and every profile with a known active state
                                            if (i?.is_parent == true || i?.is_active == false || i?.is_active == true) profilesList.add(i)
                                        }
                                    }

                                    // The limit is five counted profiles: with four, Add still
                                    // works; with five or more, Add shows an alert instead.
                                    isLimitReached = profilesList.size >= 5
                                }
                            }
                        }
                    }
                    // On error the flag keeps its previous value and only a toast is shown.
                    2 -> {
                        progressBar.visibility = View.GONE
                        Toast.makeText(
                            this@ProfileEditActivity,
                            getString(R.string.very_first_time_download_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Wires every button. Each edit button toggles its field between editable and locked, and any
     * edit tap enables Save, which then stays enabled even if the field is locked again.
     */
    private fun initViews() {
        btnBack?.setOnClickListener { onBackPressed() }
        val genderAdapter = ArrayAdapter(this, R.layout.spinner_item, genderList)
        genderAdapter.setDropDownViewResource(R.layout.spinner_item_with_padding)
        spinGender?.adapter = genderAdapter
        setInitData()
        btnEditName?.setOnClickListener {
            btnSaveProfile?.isEnabled = true
            // A null field reads as disabled, so the first tap unlocks it; the cursor then moves
            // to the end of the current text.
            tvName?.isEnabled = !(tvName?.isEnabled ?: false)
            if (tvName?.isEnabled==true) {
                tvName.requestFocus()
                tvName?.setSelection(tvName?.text?.length ?: 0)
            }
        }
        btnEditAge?.setOnClickListener {
            btnSaveProfile?.isEnabled = true
            tvAge?.isEnabled = !(tvAge?.isEnabled ?: false)
            if (tvAge?.isEnabled == true) {
                tvAge.requestFocus()
                tvAge?.setSelection(tvAge?.text?.length ?: 0)
            }
        }
        btnEditGender?.setOnClickListener {
            btnSaveProfile?.isEnabled = true
            spinGender?.isEnabled = !(spinGender?.isEnabled ?: false)
            if(spinGender?.isEnabled==true)
            {
                spinGender.requestFocus()
            }
        }
        // Adding is refused locally once the limit is reached. Otherwise the subscription is
        // checked first, which stores the plan type before ProfileActivity opens.
        btnAddProfile?.setOnClickListener {
            if (isLimitReached)
                alert("Already 5 profiles created for this user")
            else
                checkSubscriptionData()
        }
        btnSaveProfile?.setOnClickListener {
            // Only emptiness is checked here; age is validated later in saveProfile, after the
            // user confirms.
            if (tvName?.text.isNullOrEmpty())
                alert("Please enter a valid name.")
            else {
                val dialogBuilder = AlertDialog.Builder(this)
                val inflater = LayoutInflater.from(this)
                val dialogView = inflater.inflate(R.layout.custom_alert, null)
                dialogBuilder.setView(dialogView)
                val txtMessage = dialogView.findViewById<TextView>(R.id.tv_alert_message)
                txtMessage.text = "By confirming this, your workouts will be loaded based on the selected stage."
                val alertDialog = dialogBuilder.create()
                // The dialog cannot be dismissed by back or by touching outside, so the user must
                // pick Confirm or Cancel; only Confirm calls saveProfile.
                alertDialog.setCancelable(false)
                dialogView.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
                dialogView.findViewById<TextView>(R.id.tv_alert_title).visibility=View.GONE

                dialogView.findViewById<TextView>(R.id.tv_alert_positive).text = "Confirm"
                dialogView.findViewById<TextView>(R.id.tv_alert_negative).text = "Cancel"
                dialogView.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
                    alertDialog.dismiss()
                    saveProfile()
                }
                dialogView.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
                    alertDialog.dismiss()
                }
                alertDialog.show()
                // Stretches the dialog to full screen width once it is showing.
                alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        }
        btnDelete?.setOnClickListener {
            showProfileDeleteAlert()
        }
        // Both the workout change and the image tap forward the current model under
        // PROFILE_MODEL_TO_EDIT, the key receiveIntentData reads, so the next screen gets this
        // profile's data; model is still null if the remote load has not finished.
        btnChangeWrkt?.setOnClickListener {
            val intent = Intent(this, CanYouJogActivity::class.java)
            intent.putExtra("PROFILE_MODEL_TO_EDIT", model)
            launchActivity(intent)
        }
        ivProfileImage?.setOnClickListener {
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("PROFILE_MODEL_TO_EDIT", model)
            launchActivity(intent)
        }
    }

    /**
     * Copies model into the views and locks the gender spinner, and does nothing if model is null.
     * It is called once from initViews and again after a remote load succeeds.
     */
    fun setInitData(){
        model?.let {
            ProfileUtils.loadDp(it.icon, this, ivProfileImage)
            tvProfileName?.text = it.name
            tvName?.setText(it.name)
            tvAge?.setText(it.age?.toString())
            // The loop keeps the last match. If no entry matches, the spinner stays at its current
            // selection, and saveProfile would then send that gender.
            for ((i, e) in genderList.withIndex()) {
                if (e.equals(it.gender, true))
                    spinGender?.setSelection(i)
            }
                spinGender?.isEnabled=false
            // Delete is made invisible, keeping its space, for the profile that prefs marks as
            // current, and shown for any other profile, whether parent or not.
            if (it.is_parent==true ) {
                if(it.id == Power20Application.prefs?.profileId) {
                    btnDelete?.visibility = View.INVISIBLE
                }else{
                    btnDelete?.visibility = View.VISIBLE
                }
            }else{
                if(it.id == Power20Application.prefs?.profileId) {
                    btnDelete?.visibility = View.INVISIBLE
                }else{
                    btnDelete?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Fetches the profile by id when none was passed. On success it stores the profile in model
     * and refreshes the views; on error it shows the server message or a default and leaves the
     * screen.
     */
    private fun getRemoteProfileData() {
        // Without an id nothing can be loaded, so the screen is left at once and no coroutine is
        // launched.
        if (profileId == null) {
            onBackPressed()
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            ProfileRepository.getProfileDetail(
                this@ProfileEditActivity,
                profileId!!
            ) { status: Int, message: String?, response: ProfielCreateResponse.Profile? ->
                when (status) {
                    0 -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    1 -> {
                        progressBar.visibility = View.GONE
                        model = response
                        setInitData()
                    }
                    2 -> {
                        progressBar.visibility = View.GONE
                        Toast.makeText(
                            this@ProfileEditActivity,
                            message ?: getString(R.string.very_first_time_download_error),
                            Toast.LENGTH_SHORT
                        ).show()
                        onBackPressed()
                    }
                }

            }
        }
    }

    /**
     * Validates the age, then sends the edited name, age and gender with the model's other fields
     * unchanged. On success it updates prefs if the edited profile is the current one, and goes to
     * the dashboard once the user dismisses the notice.
     */
    private fun saveProfile()
    {
        var updateRequest: ProfileCreateRequest? = null
        val name = tvName?.text?.toString()
        val age = tvAge?.text?.toString()
        // An empty age becomes 0 and so fails the range check below.
        val age2Int = if (!age.isNullOrEmpty()) Integer.parseInt(age) else 0

        // Accepted ages are 12 through 75: 12 and 75 pass, while 11 and 76 show the alert and stop
        // the save.
        if (12 > age2Int || age2Int >= 76) {
            alert("Please enter a valid age.")
            return
        }
        // The workout-stage request starts only once the age is accepted.
        if(workStageModified)
        // createWorkStage launches its own coroutine; it neither waits for nor depends on the
        // result of the profile update below.
        createWorkStage()

        // A null spinner falls back to position 0, the first gender in the list.
        val gender = genderList[spinGender?.selectedItemPosition ?: 0]
        // Missing walk or pushups values are sent as empty strings rather than null.
        val walk = this.model?.walk ?: ""
        val pushups = this.model?.pushups ?: ""
        model?.let {
            updateRequest = ProfileCreateRequest(
                it.id,
                it.icon,
                name,
                it.is_parent,
                gender,
                age2Int,
                it.can_jog,
                pushups,
                walk,
                it.is_active
            )
        }

        GlobalScope.launch(Dispatchers.Main) {
            // Both guards end the coroutine silently, so a null profileId or model means no
            // request and no message.
            val pid = profileId ?: return@launch
            val dataToSend = updateRequest ?: return@launch
            ProfileRepository.updateProfile(
                this@ProfileEditActivity,
                pid,
                dataToSend
            ) { status: Int, message: String?, response: ProfielCreateResponse.Profile? ->
                when (status) {
                    0 -> {
                        progressBar.visibility = View.VISIBLE
                        Log.d("createProfile: ", "load")
                    }
                    1 -> {
                        progressBar.visibility = View.GONE
                        response?.let {
                            // This is compared before prefs are overwritten below; afterwards the
                            // stored gender would always equal the response's gender.
                            val isGenderChanged =
                                Power20Application.prefs?.profileGender != response.gender
                            // Prefs mirror only the current profile, so editing another profile
                            // leaves them untouched, including isGenderChanged.
                            if (Power20Application.prefs?.profileId == it.id) {
                                Power20Application.prefs?.profileId = it.id
                                Power20Application.prefs?.profileAvatar = it.icon
                                Power20Application.prefs?.profileName = it.name
                                Power20Application.prefs?.profileAge = it.age
                                Power20Application.prefs?.profileGender = it.gender
                                Power20Application.prefs?.profileisParent = it.is_parent
                                Power20Application.prefs?.isGenderChanged = isGenderChanged
                            }
                        }
                        ViewUtil.showAlertDialog(this@ProfileEditActivity, "Profile Update", "Profile Successfully Updated") {
                            gotoDashboard()
                        }
                    }
                    // An error only hides the progress bar; the fields keep their edits, so the
                    // user can confirm again.
                    2 -> {
                        progressBar.visibility = View.GONE
                    }
                }

            }
        }
    }

    /**
     * Deactivates rather than removes: it resends the model's stored values with is_active false
     * through the same update call that saveProfile uses.
     */
    private fun deleteProfile()
    {
        var updateRequest: ProfileCreateRequest? = null
        model?.let {
            // The values come from model, not from the text fields, so unsaved edits on screen are
            // not sent.
            updateRequest = ProfileCreateRequest(it.id, it.icon, it.name, it.is_parent, it.gender, it.age, it.can_jog, it.pushups, it.walk, false)
        }

        GlobalScope.launch(Dispatchers.Main) {
            val pid = profileId ?: return@launch
            val dataToSend = updateRequest ?: return@launch
            ProfileRepository.updateProfile(
                this@ProfileEditActivity,
                pid,
                dataToSend
            ) { status: Int, message: String?, response: ProfielCreateResponse.Profile? ->
                when (status) {
                    0 -> {
                        progressBar.visibility = View.VISIBLE
                        Log.d("createProfile: ", "load")
                    }
                    1 -> {
                        progressBar.visibility = View.GONE
                        response?.let {
                            if (Power20Application.prefs?.profileId == it.id) {
                                Power20Application.prefs?.profileId = it.id
                                Power20Application.prefs?.profileAvatar = it.icon
                                Power20Application.prefs?.profileName = it.name
                                Power20Application.prefs?.profileAge = it.age
                                Power20Application.prefs?.profileGender = it.gender
                                Power20Application.prefs?.profileisParent = it.is_parent
                            }
                            // Every deleted profile lowers the cached count.
                            Power20Application.prefs?.profileCount =  Power20Application.prefs!!.profileCount-1
                        }
                        // The success dialog appears even when the response body is null; its only
                        // button leads to the switch-profile screen.
                        showProfileDeleteSuccessAlert()
                    }
                    2 -> {
                        progressBar.visibility = View.GONE
                    }
                }

            }
        }
    }

    /**
     * A model extra takes priority over a plain id: if the model carries an id, that id replaces
     * the PROFILE_EDIT_MODEL value.
     */
    private fun receiveIntentData() {
        profileId = intent.getSerializableExtra("PROFILE_EDIT_MODEL") as String?
        model = intent.getSerializableExtra("PROFILE_MODEL_TO_EDIT") as ProfielCreateResponse.Profile?
        if(model != null && model?.id != null) profileId = model?.id
    }
    /**
     * Starts the dashboard as a new task, the same exit that back navigation uses when
     * workStageModified is set.
     */
    fun gotoDashboard(){
        val intent = Intent(this, DashboardActivity::class.java)
        launchActivityAsNewTask(intent)
    }

    /**
     * Shown after a successful delete so that another profile can be chosen; like the dashboard,
     * it is launched as a new task.
     */
    private fun gotoSwitchProfile()
    {
        val intent = Intent(this, SwitchProfilesActivity::class.java)
        intent.putExtra("IAM_FROM", "SWITCH_PROFILE_SCREEN")
        launchActivityAsNewTask(intent)
    }

    /**
     * Refreshes the plan type in prefs before opening ProfileActivity, so the next resume counts
     * profiles under the current plan. Nothing opens if the response has no plan type, and an
     * error shows the server message or a default alert.
     */
    private fun checkSubscriptionData() {
        GlobalScope.launch(Dispatchers.Main) {
            SubscriptionRepository.checkSubscription(this@ProfileEditActivity) { status: Int, message: String?, response: CheckSubscriptionResponse? ->
                when (status) {
                    0 -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    1 -> {
                        progressBar.visibility = View.GONE
                        response?.response?.plan_type?.let {
                            Power20Application.prefs?.planType = it
                            if(it=="family"){
                                launchActivity(
                                    Intent(
                                        this@ProfileEditActivity,
                                        ProfileActivity::class.java
                                    )
                                )
                            }else {
                                launchActivity(
                                    Intent(
                                        this@ProfileEditActivity,
                                        ProfileActivity::class.java
                                    )
                                )
                            }
                        }
                    }
                    2 -> {
                        progressBar.visibility = View.GONE
                        alert(
                            message ?: getString(R.string.very_first_time_download_error)
                        )
                    }
                }

            }
        }
    }
    /**
     * Requests a workout stage for model's id and, on success, makes it the user's only stored
     * stage in prefs. Without a model it returns at once.
     */
    fun createWorkStage() {
        if (model == null) return
        GlobalScope.launch(Dispatchers.Main) {
            val profileId = model?.id ?: return@launch
            // Pushups is used when it is non-null, then walk, and an empty string only when both
            // are null; an empty pushups string is still chosen over walk.
            val difficultyLevel = model?.pushups ?: model?.walk ?: ""
            ProfileRepository.createWorkoutStage(
                profileId,
                difficultyLevel,
                this@ProfileEditActivity
            ) { status: Int, message: String?, response: WorkoutStages? ->
                when (status) {
                    0 -> {
                        // The Next button is unclickable while the request runs and clickable
                        // again on error; if the layout has no such view, the lookup gives null
                        // and the call is skipped.
                        findViewById<Button>(R.id.btnNext)?.isClickable = false
                        progressBar.visibility = View.VISIBLE
                    }
                    1 -> {
                        progressBar.visibility = View.GONE
                        Power20Application.prefs!!.let {
                            it.workoutstageId = response?.workout_stage_id
                            it.isLoggedIn = true
                            val user = it.getUser()
                            // Clearing before adding leaves exactly one stage, the new one, or
                            // none if the response is null; setUser then writes the changed user
                            // back.
                            user.userWorkoutStage.clear()
                            if (response != null) user.userWorkoutStage.add(response)
                            it.setUser(user)
                            it.hasPendingWorkout = false
                        }

                    }
                    2 -> {
                        findViewById<Button>(R.id.btnNext)?.isClickable = true
                        progressBar.visibility = View.GONE
                        alert(
                            message ?: getString(R.string.very_first_time_download_error)
                        )
                    }
                }

            }
        }
    }

    /**
     * After a passed-in profile, back restarts the dashboard as a new task instead of returning to
     * the previous screen.
     */
    override fun onBackPressed() {
        if (workStageModified)
            launchActivityAsNewTask(Intent(this, DashboardActivity::class.java))
        else
            finish()
    }

    /**
     * Confirmation for deleting. It cannot be cancelled by back or outside taps, so Yes runs
     * deleteProfile and No only closes the dialog.
     */
    private fun showProfileDeleteAlert()
    {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.custom_alert, null)
        dialogBuilder.setView(dialogView)
        val txtMessage = dialogView.findViewById<TextView>(R.id.tv_alert_message)
        txtMessage.text = "Are you sure you want to delete "+ this@ProfileEditActivity.model?.name+" profile?"
        dialogView.findViewById<TextView>(R.id.tv_alert_title).text = "Delete Profile?"
        val alertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
        dialogView.findViewById<TextView>(R.id.tv_alert_title).visibility=View.VISIBLE

        dialogView.findViewById<TextView>(R.id.tv_alert_positive).text = "Yes"
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).text = "No"
        dialogView.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            alertDialog.dismiss()
            deleteProfile()
        }
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
        alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Reports a completed delete. The negative button ends up hidden, so Yes is the only way out,
     * and it opens the switch-profile screen.
     */
    fun showProfileDeleteSuccessAlert() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.custom_alert, null)
        dialogBuilder.setView(dialogView)
        val txtMessage = dialogView.findViewById<TextView>(R.id.tv_alert_message)
        txtMessage.text = "Profile Successfully Deleted"
        dialogView.findViewById<TextView>(R.id.tv_alert_title).text = "Profile Deleted"
        val alertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
        dialogView.findViewById<TextView>(R.id.tv_alert_title).visibility = View.VISIBLE

        dialogView.findViewById<TextView>(R.id.tv_alert_positive).text = "Yes"
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).text = "No"
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            alertDialog.dismiss()
            gotoSwitchProfile()
        }
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
        alertDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
