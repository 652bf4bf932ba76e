/*
 * Drives the main dashboard screen: it greets the user, shows their profile, and fills a circular
 * progress badge and a message from the first stored workout stage. The screen implements
 * DashboardView, so DashboardPresenterImpl does the network work and calls back into methods such
 * as getProgress, showWeeklyWorkoutCount, getPlanType and pendingWorkoutDialog. onCreate wires the
 * click handlers and makes the first subscription check. Each onResume then re-reads the stage and
 * asks for this week's workout count. Subscription state comes either from the presenter or, once
 * isOncreateVersionCheckCalled is set, from the cached isFreeUser preference. The upsell pages
 * open at most once per activity instance, guarded by isUpsellShown.
 */
package com.belrovia.ui.dashboard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.core.constant.ApplicationSpecificConstants
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.core.util.NetworkUtil
import com.belrovia.network.request.SubscriptionRequest
import com.belrovia.network.response.BeginnerDashboardProgress
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.dashboard.presenter.DashboardPresenterImpl
import com.belrovia.ui.myaccount.MyAccountActivity
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.plan.ChoosePlanTypeActivity
import com.belrovia.ui.plan.PlanActivity
import com.belrovia.ui.profile.ProfileActivity
import com.belrovia.ui.profile.SubscriptionRepository
import com.belrovia.ui.profilesettings.ProfileEditActivity
import com.belrovia.ui.profilesettings.SwitchProfilesActivity
import com.belrovia.ui.reminders.model.Alarm
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.ProfileUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_dashboard.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DashboardActivity : BaseActivity(), DashboardView {

    lateinit var presenter: DashboardPresenterImpl
    /**
     * Read from the ISBACKPRESSED extra in onCreate; a true value stops the upsell after a profile
     * switch.
     */
    var isBackPressed: Boolean? = false
    /**
     * Screen that opened the dashboard, from the IAM_FROM extra; getPlanType compares it with
     * SPLASH_SCREEN, LOGIN_SCREEN and SWITCH_PROFILE_SCREEN.
     */
    var iAmFrom: String? = null
    /**
     * Once true, checkStatus uses the cached subscription flag instead of asking the presenter
     * again. It is set when arriving from the completion page or when the presenter calls
     * MakeOncreateVersionCheckCalled.
     */
    private var isOncreateVersionCheckCalled = false
    private var isRunning = false
    /**
     * Makes getPlanType open an upsell page at most once per activity instance, even though
     * onResume triggers repeated subscription checks.
     */
    var isUpsellShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        beginnerSetup()
        // The presenter receives the application context, not the activity. Every presenter call
        // below depends on this assignment, so no handler may run before it.
        presenter = DashboardPresenterImpl(this, applicationContext)
        // The reminder is fetched only until the preference records that the dashboard alarm was
        // triggered; the presenter answers through initAlarm.
        if (!Power20Application.prefs!!.isDashboardAlarmTriggered) presenter.getNotificationReminder()
        btnCount?.visibility = View.GONE
        ic_menu?.setOnClickListener {
            launchActivity(Intent(this, SettingsActivity::class.java))
        }
        initFbwViews()
        val profileId = Power20Application.prefs!!.profileId
        // With no stored profile id the user is sent to profile setup, which clears the task. The
        // rest of onCreate still runs for this instance.
        if (profileId.isNullOrEmpty()) gotoProfileActivity()

        start_workout.setOnClickListener {
            startWorkout()

        }
        tvProfileName?.setOnClickListener {
            // Opening the profile switcher from the name only makes sense with two or more
            // profiles, while the greeting below opens it unconditionally.
            if ((Power20Application.prefs?.profileCount ?: 0) > 1) {
                launchSwitchProfiles()
            }
        }
        tvGreetings?.setOnClickListener {
            launchSwitchProfiles()
        }
        ivDpProfile?.setOnClickListener {
            val prefs = Power20Application.prefs
            if (prefs != null) {
                if (prefs.profileCount > 1) {
                    launchSwitchProfiles()
                } else {
                    val intent = Intent(this, ProfileEditActivity::class.java)
                    // With a single profile, the avatar opens the editor for the current profile
                    // id, passed under PROFILE_EDIT_MODEL.
                    intent.putExtra("PROFILE_EDIT_MODEL", Power20Application.prefs?.profileId)
                    launchActivity(intent)
                }
            }
        }
        start_free_workout.setOnClickListener {
            // The free workout opens only when both storage permissions are granted. A denial
            // leaves the button doing nothing.
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                            report?.let {
                                if (it.areAllPermissionsGranted()) {
                                    launchGetFreeWorkout()
                                }
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                            // The request continues without showing any rationale, so the system
                            // prompt appears directly.
                            token!!.continuePermissionRequest()
                        }
                    }).check()
        }
        upgrade_plan_workout.setOnClickListener {
            upgradePlan()
        }
        llChangeStatus.setOnClickListener {
            launchActivity(Intent(this, MyAccountActivity::class.java))
        }
        val isFromCompletionPage = intent.getBooleanExtra(IntentConstants.ISFROMCOMPELETIONPAGE, false)
        iAmFrom = intent.getStringExtra("IAM_FROM")
        isBackPressed = intent.getBooleanExtra("ISBACKPRESSED", false)

        // Online launches that do not come from the completion page ask the server. Otherwise the
        // locally stored free/paid flag decides the view.
        if (NetworkUtil.isNetworkAvailable(this) && !isFromCompletionPage) {
            presenter.checkSubscription(true, true)
        } else {
            if (isFromCompletionPage == true) {
                // Marking the flag here makes later onResume calls reuse the cached state as well.
                isOncreateVersionCheckCalled = true
            }
            userSubscriptionStateCheck()
        }
        // Of the two status rows, only the full-body one stays visible, regardless of stage.
        llChangeStatus.visibility = View.GONE
        llChangeStatus_full_body.visibility = View.VISIBLE
        start_workout?.text = getString(R.string.start)
    }

    private fun launchSwitchProfiles() {
        launchActivity(Intent(this, SwitchProfilesActivity::class.java))
    }

    private fun upgradePlan() {
    }

    private fun initFbwViews() {
        Power20Application.prefs?.let {
            // Avatar and name are applied only when present in preferences; otherwise the layout
            // defaults remain.
            it.profileAvatar?.let { dp ->
                ProfileUtils.loadDp(dp, this, ivDpProfile)
            }
            it.profileName?.let { firstName ->
                tvProfileName?.text = firstName
            }
        }
        // btnStart and start_workout lead to the same pending-workout check.
        btnStart?.setOnClickListener {
            startWorkout()
        }
        setGreetings()
    }

    /**
     * This function is implemented to navigate user to profile screen, if user doesn't enter their information
     */
    private fun gotoProfileActivity() {
        val profileIntent = Intent(this, ProfileActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes the dashboard and the rest of the back stack, so Back
        // from the profile screen cannot return here.
        profileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(profileIntent)
    }

    private fun userSubscriptionStateCheck() {
        // Uses the cached flag only, with no network call. It is used offline, on the
        // completion-page path, and in onResume once the flag is set.
        if (Power20Application.prefs!!.isFreeUser) {
            showFreeUserView()
        } else {
            paidUserView()
        }
    }

    private fun beginnerSetup() {
    }

    fun onWorkoutStateChangeFullBodyWorkout(view: View) {
        // Opens the account screen with a marker extra, so that screen can tell it was reached
        // from the full-body workout row.
        val intent = Intent(this, MyAccountActivity::class.java)
        intent.putExtra("from_dashboard_full_body_workout", true)
        startActivity(intent)
    }

    private fun startWorkout() {
        presenter.checkPendingWorkout()

    }

    override fun launchPlan(isSubscribed: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, so stage and counts
        // refresh after returning from any other screen.
        checkStatus()
        getDashboardCount()

    }

    private fun getDashboardCount() {
        // Builds the Sunday-to-Saturday week around today as yyyy-MM-dd strings in the default
        // time zone.
        val currentDateMillis = System.currentTimeMillis()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd");
        val currentDate = dateFormat.format(Date(currentDateMillis))


        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()

        /*Sunday*/
        while (calendar1[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
            calendar1.add(Calendar.DAY_OF_WEEK, -1)
        }

        /*Saturday*/
        while (calendar2[Calendar.DAY_OF_WEEK] != Calendar.SATURDAY) {
            calendar2.add(Calendar.DAY_OF_WEEK, 1)
        }

        var weekStartDate = dateFormat.format(calendar1.getTime())

        var weekEndDate = dateFormat.format(calendar2.getTime())

        presenter.getDashboardCount(currentDate, weekStartDate, weekEndDate)


    }

    private fun checkStatus() {
        val user = Power20Application.prefs!!.getUser()
        val workoutStages = user.userWorkoutStage

        // Only the first stage in the list is read; with no stages the badge and message keep
        // their previous state.
        if (workoutStages!=null && workoutStages.size>0) {

            val stageDueDate = workoutStages[0].stage_due_date
            // A pregnancy stage shows weeks of pregnancy computed from the due date. With an empty
            // due date the badge is shown but not updated.
            if (workoutStages[0].onboard_stage == "pregnant") {
                fl_progress.visibility = View.VISIBLE

                if (stageDueDate!=null && stageDueDate.isNotEmpty()) {

                    // Only the leading date is read, so a time part in any form is ignored.
                    val sdf = SimpleDateFormat("yyyy-MM-dd");
                    val date = sdf.parse(stageDueDate) //throws exception
                    val dueDate = Calendar.getInstance()
                    dueDate.time = date
                    showProgressValues(dueDate.timeInMillis)
                }
            } else {
                if (workoutStages[0].onboard_stage == "birth") {

                    // The post-pregnancy mom text is shown only when the birth date is more than
                    // 60 days ago; see checkDateOfBirth.
                    if (stageDueDate!=null && stageDueDate.isNotEmpty() && checkDateOfBirth(stageDueDate) == true) {
                        tvMessage?.text = resources.getString(R.string.post_pregnancy_mom)
                    } else {
                        tvMessage?.text = resources.getString(R.string.post_pregnancy)
                    }
                    fl_progress.visibility = View.GONE

                } else if (workoutStages[0].onboard_stage == "conceive") {
                    tvMessage?.text = resources.getString(R.string.before_pregnancy)
                    fl_progress.visibility = View.GONE
                } else if (workoutStages[0].onboard_stage == resources.getString(R.string.beginner_first_level_first_option_api)) {
                    tvMessage?.text = resources.getString(R.string.beginner_first_level_first_option_dashboard)
                    beginnerBadge()
                } else if (workoutStages[0].onboard_stage == resources.getString(R.string.beginner_first_level_second_option_api)) {
                    tvMessage?.text = resources.getString(R.string.beginner_first_level_second_option_dashboard)
                    beginnerBadge()
                } else if (workoutStages[0].onboard_stage == resources.getString(R.string.beginner_first_level_third_option_api)) {
                    tvMessage?.text = resources.getString(R.string.beginner_first_level_third_option_dashboard)
                    beginnerBadge()
                } else if (workoutStages[0].onboard_stage == resources.getString(R.string.beginner_first_level_fourth_option_api)) {
                    tvMessage?.text = resources.getString(R.string.beginner_first_level_fourth_option_dashboard)
                    beginnerBadge()
                } else {
                    tvMessage?.text = resources.getString(R.string.dashboard_text_full_body_workout)


                    // The stage label changes only for the four known full-body options. For any
                    // other value it keeps whatever text it had before.
                    if (workoutStages[0].onboard_stage == getString(R.string.option_one_full_body_workout_api)) {
                        tv_stage_selected?.text = resources.getString(R.string.option_one_full_body_workout)
                    } else if (workoutStages[0].onboard_stage == getString(R.string.option_two_full_body_workout_api)) {
                        tv_stage_selected?.text = resources.getString(R.string.option_two_full_body_workout)
                    } else if (workoutStages[0].onboard_stage == getString(R.string.option_three_full_body_workout_api)) {
                        tv_stage_selected?.text = resources.getString(R.string.option_three_full_body_workout)
                    } else if (workoutStages[0].onboard_stage == getString(R.string.option_four_full_body_workout_api)) {
                        tv_stage_selected?.text = resources.getString(R.string.option_four_full_body_workout)
                    }
                    beginnerBadge()
                }
            }
        }


        // After the first confirmed check, resumes reuse the cached flag. Until then, every resume
        // asks the presenter again.
        if (isOncreateVersionCheckCalled == true) {
            userSubscriptionStateCheck()
        } else {
            presenter.checkSubscription(true, true)
        }

    }

    private fun beginnerBadge() {
        fl_progress.visibility = View.VISIBLE
        // Replaces the week label, so the shared badge now counts workouts instead of pregnancy
        // weeks.
        tvWeekLabel.text = "Workouts"
        getBeginnerProgress()
    }

    private fun getBeginnerProgress() {
        presenter.getWorkoutProgress()
    }

    override fun getProgress(beginnerDashboardProgress: BeginnerDashboardProgress) {
        tvWeekCount.text = beginnerDashboardProgress.wCount.toString()
        // The division is done in Double so that counts below MANDATORY_WORKOUT do not truncate to
        // 0. Example: a wCount of half of MANDATORY_WORKOUT gives 50.
        circularProgressBar.progress = ((beginnerDashboardProgress.wCount.toDouble() / ApplicationSpecificConstants.MANDATORY_WORKOUT) * 100).toInt()
    }

    override fun showWeeklyWorkoutCount(count: Int) {
        // The messages assume a goal of four workouts a week: 0, exactly 4 and more than 4 get
        // their own text, and every other count falls to the else branch.
        when {
            count == 0 -> {
                val emojiStringBuilder = SpannableStringBuilder()
                emojiStringBuilder.append("Try to use Power 20 ")
                val done = SpannableString("4 times a week")
                // The span covers characters 0 to 14, the full length of "4 times a week", so the
                // whole phrase is coloured.
                done.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.btn_red)), 0, 14, 0)
                emojiStringBuilder.append(done)
                emojiStringBuilder.append(" to see results. ")
                emojiStringBuilder.append(ProfileUtils.getEmojiByUnicode(0x1F4AA))
                tvWorkoutTimes.text=emojiStringBuilder
            }
            count == 4 -> {
                val emojiStringBuilder = SpannableStringBuilder()
                val done = SpannableString("$count workouts completed")
                done.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.btn_red)), 0, done.length, 0)
                emojiStringBuilder.append(done)
                emojiStringBuilder.append(" this week! \n You're awesome!")
                emojiStringBuilder.append(ProfileUtils.getEmojiByUnicode(0x1F44F))
                tvWorkoutTimes.text=emojiStringBuilder
            }
            count > 4 -> {
                val emojiStringBuilder = SpannableStringBuilder()
                emojiStringBuilder.append("Whoa, You've ")
                val done = SpannableString("completed $count workouts")
                done.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.btn_red)), 0, done.length, 0)
                emojiStringBuilder.append(done)
                emojiStringBuilder.append("\n this week! Great Job!")
                emojiStringBuilder.append(ProfileUtils.getEmojiByUnicode(0x1F4AA))
                tvWorkoutTimes.text=emojiStringBuilder
            }
            else -> {
                val emojiStringBuilder = SpannableStringBuilder()
                emojiStringBuilder.append("You've ")
                // Example: a count of 1 gives "completed 1 workout … Try to fit in 3 more!", and 3
                // gives "completed 3 workouts … Try to fit in 1 more!".
                val part1 = if (count == 1) {
                    "completed $count workout"
                } else {
                    "completed $count workouts"
                }
                val done = SpannableString(part1)
                done.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.btn_red)), 0, done.length, 0)
                emojiStringBuilder.append(done)
                emojiStringBuilder.append(" this week.\n Try to fit in ${4 - count} more!")
                emojiStringBuilder.append(ProfileUtils.getEmojiByUnicode(0x1F44D))
                tvWorkoutTimes.text=emojiStringBuilder
            }
        }
    }

    private fun checkDateOfBirth(stageDueDate: String): Boolean {
        val birthCalendar = Calendar.getInstance()

        val sdf = SimpleDateFormat("yyyy-MM-dd");
        val date = Calendar.getInstance()
        // Only the leading yyyy-MM-dd must match, and any time part after it is ignored. Otherwise
        // parse throws ParseException, and the callers only check that the string is non-empty.
        date.time = sdf.parse(stageDueDate) //throws exception

        //difference between dob and today
        val diff = birthCalendar.timeInMillis - date.timeInMillis
        // TimeUnit.convert truncates to whole days. Example: 60 days and some hours ago gives 60
        // and returns false; 61 full days gives true. A future date gives a negative age and
        // returns false.
        val age = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
        return age > 60
    }

    private fun showProgressValues(stageDueDate: Long) {
        val calendarToday = Calendar.getInstance()
        val todayTime = calendarToday.timeInMillis

        //difference between current due date and today
        val diff = stageDueDate - todayTime
        // The due date is parsed at midnight while now carries the current time, and both the day
        // conversion and the division by 7 truncate. Example: a due date 100 calendar days away
        // gives about 99.6 days, then 99 days, then 14 weeks, so week 26.
        val approx = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) / 7
        val week = 40 - approx
        // week is already a whole number, so the rounding does not change it.
        val resultRound = Math.round(week.toDouble())


        tvWeekCount.text = "$resultRound"

        // Weeks 1–13 show the first trimester text, 14–26 the second, and anything higher the
        // third.
        if (resultRound <= 13) {
            tvMessage.text = resources.getString(R.string.first_trimester)
        } else if (resultRound <= 26) {
            tvMessage.text = resources.getString(R.string.second_trimester)
        } else {
            tvMessage.text = resources.getString(R.string.third_trimester)
        }

        // Scaled against 40 weeks with integer arithmetic. Example: week 26 gives 2600 / 40 = 65.
        // A due date more than a week past gives a week above 40 and a progress above 100.
        val progress = (resultRound.toInt() * 100) / 40
        circularProgressBar.progress = progress
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun launchGetWorkout() {
        launchActivity(Intent(this, DownloadWorkout::class.java))
    }

    override fun getPlanType(planType: String?) {
        // After a splash launch, a free plan opens the plan-type chooser. Whatever the plan type,
        // a stored failed subscription is retried.
        if (iAmFrom == "SPLASH_SCREEN" && !isUpsellShown) {
            isUpsellShown = true
            if (planType == "free"){
                val upgradePage = Intent(this, ChoosePlanTypeActivity::class.java)
                upgradePage.putExtra("IAM_FROM", "DASHBOARD_SCREEN")
                launchActivity(upgradePage)
            }
            checkPendingSubscriptions()
        } else {
            if (iAmFrom == "LOGIN_SCREEN" && !isUpsellShown) {
                isUpsellShown = true
                // After login, only a free plan leads to the individual plan page.
                if (planType == "free") shownUpsellPage()
            } else {
                if (iAmFrom == "SWITCH_PROFILE_SCREEN" && !isUpsellShown) {
                    isUpsellShown = true
                    // After a profile switch, the upsell needs a free plan and at least one
                    // profile, and it is skipped when the user came back with Back.
                    if (planType == "free" && (Power20Application.prefs?.profileCount
                                    ?: 0) >= 1 && isBackPressed != true
                    ) shownUpsellPage()
                }
            }
        }
    }

    fun shownUpsellPage() {
        // Opens the plan page in the unsubscribed, individual, not-from-completion state.
        val upgradePage = Intent(this, PlanActivity::class.java)
        upgradePage.putExtra("IAM_FROM", "DASHBOARD_SCREEN")
        upgradePage.putExtra("IS_SUBSCRIBED", false)
        upgradePage.putExtra("PLAN_TYPE", "individual")
        upgradePage.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, false)
        launchActivity(upgradePage)
    }

    fun launchGetFreeWorkout() {
        // The network is checked before opening the download screen, otherwise an alert is shown
        // instead.
        if (NetworkUtil.isNetworkAvailable(this)) {
            launchActivity(Intent(this, DownloadWorkout::class.java))
        } else {
            showAlert(getString(R.string.network_error))
        }
    }

    private fun launchWorkoutActivity() {
        startActivity(Intent(this, WorkoutActivity::class.java))
        // FOR GA
        val bundle = Bundle()
        // Logs a session-start event with an empty bundle each time a pending workout is resumed.
        FirebaseAnalytics.getInstance(this).logEvent("Workout_session_started", bundle)
    }

    override fun pendingWorkoutDialog() {
        val prefs = Power20Application.prefs
        // After a gender change the pending workout is dropped without asking. The flag is reset
        // first, so the next pending workout shows the dialog again.
        if (prefs != null && prefs.isGenderChanged) {
            Power20Application.prefs?.isGenderChanged = false
            presenter.checkSubscription(true, false)
        } else {
            alertWithCallbacks(getString(R.string.pending_workout_message), object : BaseActivity.AlertResponse {
                override fun positiveClick() {
                    launchWorkoutActivity()
                }

                override fun negativeClick() {
                    // Declining the pending workout re-runs the subscription check with a false
                    // second argument instead of resuming.
                    presenter.checkSubscription(true, false)
                }
            })
        }
    }

    override fun initAlarm(alarm: Alarm) {
        // Schedules the reminder the presenter fetched in onCreate.
        AlarmReceiver.setReminderAlarm(this, alarm)
    }

    override fun unSubscribedUser() {
        showFreeUserView()
    }

    override fun subscribedUser() {
        paidUserView()
    }

    //Show FreeUser View
    fun showFreeUserView() {
        // Gives the same visibility as paidUserView: the holder is hidden and the start button is
        // shown.
        free_user_view_holder.visibility = View.GONE
        start_workout.visibility = View.VISIBLE
    }

    fun paidUserView() {
        free_user_view_holder.visibility = View.GONE
        start_workout.visibility = View.VISIBLE
    }

    companion object {
        private const val UPDATE_CODE = 100
        private val TAG = "DashboardActivity"
    }

    /**
     * Presenter callback that switches later resumes to the cached subscription flag.
     */
    override fun MakeOncreateVersionCheckCalled() {
        isOncreateVersionCheckCalled = true
    }

    override fun onStart() {
        super.onStart()
        // True between onStart and onStop, that is, while the screen is visible.
        isRunning = true
    }

    override fun onStop() {
        super.onStop()
        isRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases presenter resources together with the activity.
        presenter.clear()
    }

    fun checkPendingSubscriptions() {
        val prefs = Power20Application.prefs
        if (prefs != null) {
            // The preference holds a JSON SubscriptionRequest for a subscription post that did not
            // go through.
            val pendingFailedSubscription = prefs.pendingFailedSubscription
            if (pendingFailedSubscription != null) {
                try {
                    val subscriptionRequest: SubscriptionRequest = Gson().fromJson(
                            pendingFailedSubscription,
                            SubscriptionRequest::class.java
                    )
                    // The post runs in GlobalScope, so it is not tied to this activity and can
                    // finish after the screen closes. The surrounding try only covers parsing and
                    // launching, not errors thrown inside the coroutine.
                    GlobalScope.launch {
                        SubscriptionRepository.postSubscriptionPlan(
                                this@DashboardActivity,
                                subscriptionRequest
                        ) { statusResponse, _, _ ->
                            // A status of 1 means the pending subscription was posted
                            if (statusResponse == 1) {
                                val prefs = Power20Application.prefs
                                prefs?.pendingFailedSubscription = null
                            }
                        }
                    }

                } catch (e: Exception) {
                    // A malformed stored request is only logged and stays in preferences, so it is
                    // parsed again on the next call.
                    e.printStackTrace()
                }
            }
        }
    }

    private fun setGreetings() {
        val calendar = Calendar.getInstance()
        val timeOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        var greeting = "Good morning,"
        // HOUR_OF_DAY is always 0–23, so the else branch is unreachable. Example: 15:59 is
        // afternoon and 16:00 is evening.
        when (timeOfDay) {
            in 0..11 -> {
                greeting = "Good morning,"
            }
            in 12..15 -> {
                greeting = "Good afternoon,"
            }
            in 16..23 -> {
                greeting = "Good evening,"
            }
            else -> {
                greeting = "Good morning,"
            }
        }
        this@DashboardActivity.tvGreetings?.text = greeting
    }
}
