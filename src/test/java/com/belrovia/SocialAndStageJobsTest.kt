/*
 * Robolectric tests for the social sign-in branches and the onboarding screens that follow them:
 * Facebook migration to sign-up, Facebook and Instagram accounts without an e-mail verified by
 * PIN, stage choice, due date, declining reminders, and several dashboard behaviours. Each screen
 * is opened through open, which touches the test server and clears AppDriver.screens, so checks on
 * that list only see the chain started by that launch. PINs are read back from the server with
 * lastPin, and Instagram tokens come from the server's authorize redirect, whose fragment is
 * handed to the login WebView's client. AppDriver.settle follows a screen to whatever it opens
 * next and returns it.
 */
package com.belrovia

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.ui.beginner_workout_stages.FirstLevelActivity
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.choosepreganency.CongratulationsActivity
import com.belrovia.ui.choosepreganency.instruction.InstructionMessageActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.profile.ProfileActivity
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigin.instagram.InstagramLoginActivity
import com.belrovia.ui.sigin.presenter.LoginPresenterImpl
import com.belrovia.ui.sigup.SignUpActivity
import com.belrovia.ui.socialutils.InstagramHelperConstants
import com.belrovia.start.AppDriver
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SocialAndStageJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * nanoTime makes each address unique, so no test meets an account left by another.
     */
    private fun mail() = "t${System.nanoTime()}@x.example"

    /**
     * The extras lambda runs on the intent before launch.
     */
    private fun open(cls: Class<*>, extras: Intent.() -> Unit = {}): Activity {
        AppDriver.server
        AppDriver.screens.clear()
        return AppDriver.launch(Intent(app, cls).apply(extras))
    }

    private fun alertText(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_alert_message).text.toString()

    /**
     * A Facebook request with no e-mail, the case GetEmailActivity exists for.
     */
    private fun fbDetails(): Intent.() -> Unit = {
        putExtra("LOGIN_TYPE", "facebook")
        putExtra("FB_DETAILS", FacebookLoginRequest("fb${System.nanoTime()}").apply { login_type = "facebook"; first_name = "Ann" })
    }

    /** GetEmailActivity: the e-mail, then the PIN the server sent to it. */
    private fun getEmail(a: Activity, email: String): Activity {
        // The first tap sends the address; the server answers by showing the PIN field.
        a.findViewById<EditText>(R.id.email).setText(email)
        a.findViewById<Button>(R.id.button).performClick()
        AppDriver.until { a.findViewById<View>(R.id.otp).visibility == View.VISIBLE }
        // Reads the PIN the server recorded for that address and submits it with a second tap.
        a.findViewById<EditText>(R.id.otp).setText(AppDriver.server.lastPin(email))
        a.findViewById<Button>(R.id.button).performClick()
        return AppDriver.settle(a)
    }

    private fun instagramToken(user: String): String {
        // Instance redirects are turned off so the Location header can be read; the token is
        // whatever follows #access_token= in it.
        val c = URL(InstagramHelperConstants.BASE_URL + "oauth/authorize/?client_id=" + InstagramHelperConstants.CLIENT_ID +
                "&redirect_uri=" + InstagramHelperConstants.REDIRECT_URI + "&response_type=token&username=" + user).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        return c.getHeaderField("Location").substringAfter("#access_token=")
    }

    private fun redirect(a: Activity, url: String) {
        val web = a.findViewById<WebView>(R.id.instaLoginWebview)
        // Calls the client's shouldOverrideUrlLoading directly, as if the WebView had navigated to
        // the URL.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    }

    private fun instagramLogin(user: String): Activity {
        val a = open(InstagramLoginActivity::class.java)
        // The token goes in the URL fragment, after the redirect URI.
        redirect(a, InstagramHelperConstants.REDIRECT_URI + "#access_token=" + instagramToken(user))
        return AppDriver.settle(a)
    }

    private fun clickRow(a: Activity, list: Int, row: Int) {
        // The row must already be laid out, otherwise the !! throws; 200 ms of idling lets the
        // click handler and any delayed posts run.
        a.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** ReminderActivity with reminders declined -> InstructionMessageActivity -> workoutStage/create -> Dashboard. */
    private fun noReminderToDashboard(r: Activity): Activity {
        // Reminders were not accepted, so Next skips the time and day checks.
        r.findViewById<Button>(R.id.tvNext).performClick()
        val i = AppDriver.settle(r) as InstructionMessageActivity
        i.findViewById<Button>(R.id.tvNextButton).performClick()
        val end = AppDriver.settle(i)
        // Other screens may open after the dashboard, so its presence anywhere in the chain is
        // checked.
        assertTrue(AppDriver.screens.any { it is DashboardActivity })
        return end
    }

    @Test
    fun facebookLoginOffersMigrationToSignUpWithTheFacebookAccount() {
        val email = mail()
        val login = open(LoginActivity::class.java) as LoginActivity
        LoginPresenterImpl(login, app).socialLogin(FacebookLoginRequest("fb${System.nanoTime()}").apply {
            this.email = email; login_type = "facebook"; first_name = "Ann"; set_email_verified(true)
        })
        // A known address on Facebook login brings up the migration dialog, found by its tag.
        AppDriver.until { login.supportFragmentManager.findFragmentByTag("MIGRATION_DIALOG") != null }
        val dialog = login.supportFragmentManager.findFragmentByTag("MIGRATION_DIALOG") as DialogFragment
        dialog.requireView().findViewById<TextView>(R.id.tv_alert_positive).performClick()
        val signUp = AppDriver.settle(login, 1000) as SignUpActivity
        assertEquals(email, signUp.intent.getStringExtra("MIGRATION_EMAIL"))
        assertEquals("facebook", signUp.intent.getStringExtra("MIGRATION_LOGIN_TYPE"))
        // The Facebook id was built with the fb prefix above.
        assertTrue(signUp.intent.getStringExtra("MIGRATION_FACEBOOK_USER_ID")!!.startsWith("fb"))
        val emailField = signUp.findViewById<EditText>(R.id.etEmailFBW)
        assertEquals(email, emailField.text.toString())
        // The e-mail field is filled from the migration extras and locked.
        assertFalse(emailField.isEnabled)
        signUp.findViewById<EditText>(R.id.etNameFBW).setText("Ann")
        signUp.findViewById<EditText>(R.id.etPassFBW).setText("Secret-1")
        signUp.findViewById<Button>(R.id.btnNext).performClick()
        AppDriver.settle(signUp)
        assertTrue(AppDriver.screens.any { it is ProfileActivity })
        assertTrue(Power20Application.prefs!!.accessToken!!.isNotEmpty())
    }

    @Test
    fun facebookWithoutEmailVerifiesByPinThenPregnancyStageReachesDashboard() {
        val stage = getEmail(open(GetEmailActivity::class.java, fbDetails()), mail()) as ChoosePreganencyStage
        clickRow(stage, R.id.rv_preganency_list, 1)
        assertEquals(stage.getString(R.string.iam_pregnant), stage.type)
        stage.onNextClicked(stage.findViewById(R.id.rv_preganency_list))
        val c = AppDriver.settle(stage) as CongratulationsActivity
        assertEquals(c.getString(R.string.baby_will_born), c.findViewById<TextView>(R.id.tvMessage).text.toString())
        c.findViewById<View>(R.id.tvDate).performClick()
        // A due date 30 days ahead.
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 30) }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog and Calendar.MONTH are both zero-based, so the month passes through as
        // is.
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        c.findViewById<Button>(R.id.tvNext).performClick()
        val r = AppDriver.settle(c) as ReminderActivity
        // The reminder screen receives the due date as yyyy-MM-dd.
        val dueText = SimpleDateFormat("yyyy-MM-dd").format(due.time)
        assertEquals(dueText, r.intent.getStringExtra("DATE"))
        noReminderToDashboard(r)
        val prefs = Power20Application.prefs!!
        val saved = prefs.getUser().userWorkoutStage[0]
        assertEquals("pregnant", saved.onboard_stage)
        // Checked only by prefix, so any time part after the date is accepted.
        assertTrue(saved.stage_due_date.startsWith(dueText))
        assertEquals(saved.workout_stage_id, prefs.workoutstageId)
    }

    @Test
    fun instagramWithoutEmailGetsEmailThenFirstLevelPathThenDashboard() {
        val user = "insta_${System.nanoTime()}"
        // First Instagram login for an unknown user without e-mail lands on GetEmailActivity.
        val get = instagramLogin(user) as GetEmailActivity
        assertEquals("instagram", get.intent.getStringExtra("LOGIN_TYPE"))
        assertTrue(getEmail(get, mail()) is ChoosePreganencyStage)
        // Logging in again as the same user now leads to the first-level workout choice.
        val level = instagramLogin(user) as FirstLevelActivity
        clickRow(level, R.id.rvOptions, 0)
        level.findViewById<View>(R.id.btnSubmit).performClick()
        val r = AppDriver.settle(level) as ReminderActivity
        assertEquals(r.getString(R.string.option_one_full_body_workout_api), r.intent.getStringExtra("MESSAGE"))
        noReminderToDashboard(r)
        assertEquals(r.getString(R.string.option_one_full_body_workout_api), Power20Application.prefs!!.getUser().userWorkoutStage[0].onboard_stage)
        // Third login, with a stage saved: screens[0] is InstagramLoginActivity, so screens[1]
        // must be the dashboard.
        instagramLogin(user)
        assertTrue(AppDriver.screens[1] is DashboardActivity)
    }

    @Test
    fun getEmailRejectsAnOverlongPinAndStopsTheSpinnerWhenAVerifiedPinBringsNoToken() {
        val get = open(GetEmailActivity::class.java, fbDetails())
        val email = mail()
        get.findViewById<EditText>(R.id.email).setText(email)
        get.findViewById<Button>(R.id.button).performClick()
        AppDriver.until { get.findViewById<View>(R.id.otp).visibility == View.VISIBLE }
        // Eleven digits are refused locally with the otp_empty message.
        get.findViewById<EditText>(R.id.otp).setText("12345678901")
        get.findViewById<Button>(R.id.button).performClick()
        assertEquals(get.getString(R.string.otp_empty), alertText())
        get.findViewById<EditText>(R.id.otp).setText(AppDriver.server.lastPin(email))
        // The next verify call returns a success body without a token; the wait below only passes
        // if the spinner is hidden anyway.
        AppDriver.server.failNext("/api/users/verify", 200, "{\"status\":true,\"message\":\"PIN verified\"}")
        get.findViewById<Button>(R.id.button).performClick()
        AppDriver.until { get.findViewById<View>(R.id.progress).visibility == View.GONE }
    }

    @Test
    fun instagramDetailsErrorIsShown() {
        val insta = open(InstagramLoginActivity::class.java)
        // The server rejects this token, and its error message must be shown as is.
        redirect(insta, InstagramHelperConstants.REDIRECT_URI + "#access_token=expired")
        AppDriver.until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_alert_message) != null }
        assertEquals("The access_token provided is invalid.", alertText())
    }

    @Test
    fun dashboardReadsStageDatesInOtherFormats() {
        WorkoutFixture.loginToDashboard()
        val prefs = Power20Application.prefs!!
        val day = SimpleDateFormat("yyyy-MM-dd")
        // Rewrites the first saved stage, then opens a fresh dashboard that reads it.
        fun openWithStage(stage: String, due: String): Activity {
            val user = prefs.getUser()
            user.userWorkoutStage[0].onboard_stage = stage
            user.userWorkoutStage[0].stage_due_date = due
            prefs.setUser(user)
            return open(DashboardActivity::class.java)
        }
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 140) }
        // 140 days before the due date, with a T00:00:00 suffix, must still parse and read as the
        // second trimester.
        val pregnant = openWithStage("pregnant", day.format(due.time) + "T00:00:00")
        assertEquals(app.getString(R.string.second_trimester), pregnant.findViewById<TextView>(R.id.tvMessage).text.toString())
        val born = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -90) }
        // A plain date 90 days ago for the birth stage reads as post-pregnancy.
        val birth = openWithStage("birth", day.format(born.time))
        assertEquals(app.getString(R.string.post_pregnancy_mom), birth.findViewById<TextView>(R.id.tvMessage).text.toString())
    }

    @Test
    fun startedAndResumedWorkoutsAreLoggedWithoutTheEmail() {
        val d = WorkoutFixture.loginToDashboard()
        val email = Power20Application.prefs!!.getUserEmail()!!
        // Events are name/Bundle pairs; counting them first keeps only those this test logs.
        val events = FirebaseAnalytics.getInstance(app).events
        val before = events.size
        // One start through the fixture, then a second tap confirmed in the resume dialog, so two
        // start events are expected.
        WorkoutFixture.startWorkout(d)
        d.findViewById<View>(R.id.start_workout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_positive).performClick()
        val starts = events.drop(before).filter { it.first == "Workout_session_started" }
        assertEquals(2, starts.size)
        // No value in either event's bundle may equal the user's e-mail.
        assertTrue(starts.all { e -> e.second.keySet().none { e.second.get(it) == email } })
    }

    @Test
    fun closedDashboardDropsItsRequestsAndANetworkLossHidesTheSpinner() {
        WorkoutFixture.loginToDashboard()
        // A controller-built dashboard so the test can drive pause, stop and destroy itself.
        val ctl = Robolectric.buildActivity(DashboardActivity::class.java, Intent(app, DashboardActivity::class.java)).setup()
        // Idling, sleeping and idling again lets the screen's first requests answer and their
        // results post before the test starts.
        WorkoutFixture.idle(3)
        Thread.sleep(500)
        WorkoutFixture.idle(3)
        shadowOf(app).clearNextStartedActivities()
        // Start tapped, then the screen closed before the subscription check answers.
        ctl.get().findViewById<View>(R.id.start_workout).performClick()
        // Destroyed before the check answers; after waiting, nothing may have been started.
        ctl.pause().stop().destroy()
        Thread.sleep(1000)
        WorkoutFixture.idle(3)
        assertNull(shadowOf(app).nextStartedActivity)

        // The connection drops while a workout completion is posted.
        val d = AppDriver.launch(Intent(app, DashboardActivity::class.java)) as DashboardActivity
        Thread.sleep(500)
        WorkoutFixture.idle(3)
        // A workout id must be set for the completion call to have one to send.
        Power20Application.prefs!!.workid = "1"
        d.presenter.workoutCompletion()
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.progress).visibility)
        // Dropping the active network while the post is pending must end in the network error
        // alert with the spinner hidden.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        AppDriver.until { ShadowDialog.getLatestDialog()?.isShowing == true && alertText() == app.getString(R.string.network_error) }
        assertEquals(View.GONE, d.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun guardsOnTheSocialAndStageScreens() {
        val get = open(GetEmailActivity::class.java, fbDetails())
        // A malformed address is refused before any request.
        get.findViewById<EditText>(R.id.email).setText("not-an-email")
        get.findViewById<Button>(R.id.button).performClick()
        assertEquals(get.getString(R.string.email_invalid), alertText())
        val email = mail()
        get.findViewById<EditText>(R.id.email).setText(email)
        get.findViewById<Button>(R.id.button).performClick()
        AppDriver.until { get.findViewById<View>(R.id.otp).visibility == View.VISIBLE }
        // Chooses a PIN that differs from the one the server sent.
        get.findViewById<EditText>(R.id.otp).setText(if (AppDriver.server.lastPin(email) == "1111") "2222" else "1111")
        get.findViewById<Button>(R.id.button).performClick()
        AppDriver.until { get.findViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals("Invalid PIN", alertText())

        val insta = open(InstagramLoginActivity::class.java)
        // An error in the redirect closes the screen with RESULT_CANCELED.
        redirect(insta, InstagramHelperConstants.REDIRECT_URI + "?error=access_denied")
        assertTrue(insta.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(insta).resultCode)

        // The birth message with no date picked: Next must not navigate.
        val c = open(CongratulationsActivity::class.java) { putExtra("MESSAGE", app.getString(R.string.birth)) }
        c.findViewById<Button>(R.id.tvNext).performClick()
        assertNull(shadowOf(app).nextStartedActivity)

        val stage = open(ChoosePreganencyStage::class.java) as ChoosePreganencyStage
        // With no row clicked, Next goes to the reminder screen with the preparing message.
        stage.onNextClicked(stage.findViewById(R.id.rv_preganency_list))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ReminderActivity::class.java.name, next.component!!.className)
        assertEquals(app.getString(R.string.iam_preparing), next.getStringExtra("MESSAGE"))
    }
}
