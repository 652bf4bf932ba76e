/*
 * Exercises the app end to end through its screens, against the local BackendServer that AppDriver
 * starts. WorkoutFixture prepares each account over HTTP the way another client would, then drives
 * the app's own log-in and profile pick, so every test begins on a live DashboardActivity. The
 * tests then check the dashboard, the settings screens, the workout download, logout and sound
 * options. They do this through views, the stored prefs, the files under filesDir and Robolectric
 * shadows. Time moves in two ways: the main looper's clock is advanced, and real sleeps give the
 * app's background threads time to run.
 */
package com.belrovia

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import com.belrovia.core.model.exercise.ExerciseManager
import com.belrovia.core.ui.activity.AdsActivity
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.start.AppDriver
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.profilesettings.SwitchProfilesActivity
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.soundoptions.SoundOptionsActivity
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.DateUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import com.belrovia.WorkoutFixture.idle
import com.belrovia.WorkoutFixture.loginToDashboard
import com.belrovia.WorkoutFixture.serverPost
import com.belrovia.WorkoutFixture.startWorkout
import com.belrovia.WorkoutFixture.started
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The account, log-in and workout start these tests share. */
object WorkoutFixture {
    /** Posts to the backend stand-in as another client would, to prepare an account. */
    fun serverPost(path: String, body: String, token: String? = null, profile: String? = null): JsonObject {
        // The base URL comes from the BackendServer that AppDriver creates lazily, so the first
        // call here also starts the server.
        val c = URL(AppDriver.server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // The token goes into the Authorization header as given, with no scheme prefix; both
        // optional headers are left out entirely when null.
        token?.let { c.setRequestProperty("Authorization", it) }
        profile?.let { c.setRequestProperty("x-profile-id", it) }
        c.outputStream.use { it.write(body.toByteArray()) }
        // A status of 300 or more is read from the error stream, so callers can inspect error
        // bodies; the logout test relies on this to read the "Invalid Access Token" message. Any
        // body that is not a JSON object throws here.
        return JsonParser().parse((if (c.responseCode < 300) c.inputStream else c.errorStream).reader().readText()).asJsonObject
    }

    /** A verified user with one profile on a workout stage, then the app's own log-in and profile pick. */
    fun loginToDashboard(completed: Int = 0, notifyTime: String = "N/A"): DashboardActivity {
        // The nanoTime suffix makes each email unique, because the server object lives in
        // AppDriver and is shared by every test in the process.
        val email = "w${System.nanoTime()}@x.example"
        serverPost("Users/create", """{"first_name":"Tess","email":"$email","password":"pw-123","subscribe_email_updates":false}""")
        // Verification needs the PIN the server issued for this email, so this must follow
        // Users/create.
        serverPost("Users/verify", """{"email":"$email","pin":"${AppDriver.server.lastPin(email)}"}""")
        // The access token's id authorises every later setup call.
        val token = serverPost("Users/login", """{"email":"$email","password":"pw-123"}""").getAsJsonObject("accessToken")["id"].asString
        // The profile id is used both as a path segment for the workout stage and as the
        // x-profile-id header for completions.
        val pid = serverPost("Profiles/create", """{"name":"Tess","is_parent":true,"gender":"female","is_active":true}""", token)
            .getAsJsonObject("profile")["id"].asString
        serverPost("Users/$pid/workoutStage/create", """{"stage":"full_body"}""", token)
        // Only Sunday, Monday and Wednesday are "yes", which the dashboard test reads back as
        // [true, true, false, true, false, false, false], a list that starts on Sunday.
        serverPost("Users/notificationSettings", """{"notify_time":"$notifyTime","notify_day":{"monday":"yes","tuesday":"no","wednesday":"yes","thursday":"no","friday":"no","saturday":"no","sunday":"yes"}}""", token)
        // Each call records one completed workout before log-in, so the dashboard starts with
        // `completed` workouts already counted.
        repeat(completed) { serverPost("UserWorkouts/complete", """{"workoutId":"1"}""", token, pid) }
        // run clears AppDriver.screens, so any earlier test's screens are gone before this log-in
        // starts.
        val login = AppDriver.run(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText("pw-123")
        login.findViewById<Button>(R.id.signin).performClick()
        // The cast assumes a successful sign-in lands on the profile switcher; any other screen
        // fails here with a ClassCastException.
        val switch = AppDriver.settle(login) as SwitchProfilesActivity
        // Item 0 is the only profile created above.
        switch.onListItemClicked(0)
        AppDriver.settle(switch)
        // The newest dashboard is taken, because settle may create several screens; if none was
        // created, last() throws.
        return AppDriver.screens.filterIsInstance<DashboardActivity>().last()
    }

    /** Dashboard start -> DownloadWorkout -> AdsActivity -> the player. */
    fun startWorkout(dashboard: DashboardActivity): WorkoutActivity {
        dashboard.findViewById<View>(R.id.start_workout).performClick()
        // settle follows each screen the app starts in turn (download, ad, player) until none
        // starts for three seconds.
        AppDriver.settle(dashboard)
        return AppDriver.screens.filterIsInstance<WorkoutActivity>().last()
    }

    /**
     * Advances the main looper's virtual clock and runs every task that falls due, with no real
     * waiting.
     */
    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Takes the next intent the activity started and consumes it, so a second call returns the
     * intent after it, or null.
     */
    fun started(from: Activity): Intent? = shadowOf(from).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class WorkoutJobsTest {

    /**
     * The !! makes a test fail at once if the application has not created its prefs.
     */
    private val prefs get() = Power20Application.prefs!!

    @Test
    fun dashboardShowsProfileProgressWeekCountAndFirstReminder() {
        // Two completions and a set time let a single test cover the week count and the alarm.
        val d = loginToDashboard(completed = 2, notifyTime = "18:30")
        assertTrue(d.findViewById<TextView>(R.id.tvGreetings).text.startsWith("Good "))
        assertEquals("Tess", d.findViewById<TextView>(R.id.tvProfileName).text.toString())
        assertEquals("2", d.findViewById<TextView>(R.id.tvWeekCount).text.toString())
        assertEquals(12, d.findViewById<ProgressBar>(R.id.circularProgressBar).progress)
        // The weekly target is 4, as the no-reminder test shows, so 2 done leaves "2 more".
        assertTrue(d.findViewById<TextView>(R.id.tvWorkoutTimes).text.contains("completed 2 workouts this week.\n Try to fit in 2 more!"))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.start_workout).visibility)
        assertTrue(prefs.isFreeUser)
        assertTrue(prefs.isDashboardAlarmTriggered)
        val alarm = prefs.getAlarmNotification()!!
        assertEquals(listOf(true, true, false, true, false, false, false), alarm.reminderDays.toList())
        // Only checks that some alarm was scheduled, not its time.
        val next = shadowOf(d.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        assertNotNull(next)
        d.findViewById<View>(R.id.ic_menu).performClick()
        assertEquals(SettingsActivity::class.java.name, started(d)!!.component!!.className)
    }

    @Test
    fun reminderWithoutTimeSetsNoAlarm() {
        val d = loginToDashboard()
        // With notify_time "N/A" the dashboard neither marks the alarm as triggered nor schedules
        // one.
        assertFalse(prefs.isDashboardAlarmTriggered)
        assertNull(shadowOf(d.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
        assertEquals("0", d.findViewById<TextView>(R.id.tvWeekCount).text.toString())
        assertTrue(d.findViewById<TextView>(R.id.tvWorkoutTimes).text.startsWith("Try to use Power 20 4 times a week"))
    }

    @Test
    fun settingsEntriesOpenTheirScreensAndLogoutEndsTheSession() {
        val d = loginToDashboard()
        d.findViewById<View>(R.id.ic_menu).performClick()
        val s = AppDriver.settle(d) as SettingsActivity
        // Each entry maps a view id to the simple class name that tapping it should start.
        val targets = mapOf(
            R.id.about_us to "AboutUs", R.id.faq to "FaqActivity", R.id.feedback to "FeedbackActivityPower20",
            R.id.sound_options to "SoundOptionsActivity", R.id.my_account to "MyAccountActivity",
            R.id.tvWarning to "WarningActivity", R.id.workout_history to "WorkoutHistoryActivity",
            R.id.reminders to "ReminderActivity")
        for ((id, name) in targets) {
            s.findViewById<View>(id).performClick()
            // Each call to started consumes that tap's intent, so each loop pass sees only its own
            // screen.
            assertEquals(name, started(s)!!.component!!.className.substringAfterLast('.'))
        }
        s.findViewById<View>(R.id.share).performClick()
        assertEquals(Intent.ACTION_CHOOSER, started(s)!!.action)
        val token = prefs.accessToken
        s.findViewById<View>(R.id.logout).performClick()
        // Logout first asks for confirmation; the positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_positive).performClick()
        assertTrue(AppDriver.settle(s) is OnboardingActivity)
        assertNull(prefs.accessToken)
        // Reusing the saved token after logout shows that the server also rejects it, not just
        // that the pref was cleared.
        val after = serverPost("UserWorkouts/complete", """{"workoutId":"1"}""", token)
        assertEquals("Invalid Access Token", after.getAsJsonObject("error")["message"].asString)
    }

    @Test
    fun downloadsTodaysWorkoutIntoMainAndPassesTheAdToThePlayer() {
        val player = startWorkout(loginToDashboard())
        val names = AppDriver.screens.map { it.javaClass.simpleName }
        assertTrue(names.containsAll(listOf("DownloadWorkout", "AdsActivity", "WorkoutActivity")))
        // The ad screen must come before the player in the order screens were created.
        assertTrue(names.indexOf("AdsActivity") < names.indexOf("WorkoutActivity"))
        assertTrue(AppDriver.screens.first { it is DownloadWorkout }.isFinishing && AppDriver.screens.first { it is AdsActivity }.isFinishing)
        val root = File(player.filesDir, "Power20Prenatal")
        // Only "Main" may be left under the root, so no dated download folder survives.
        assertEquals(listOf("Main"), root.list()!!.toList())
        val main = File(root, "Main")
        val today = JSONObject(File(main, "today_workout.json").readText()).getJSONArray("exercises")
        val master = JSONObject(File(main, "master-exercises.json").readText())
        for (i in 0 until today.length()) {
            val ex = today.getJSONObject(i).getString("exercise")
            // Every exercise of the day needs a non-empty audio file named "<exercise>_en.mp3".
            assertTrue(File(main, "audios/${ex}_en.mp3").length() > 0)
            // Only the first demonstration image of each exercise is checked, looked up through
            // the master file.
            assertTrue(File(main, "images/" + master.getJSONObject(ex).getJSONArray("demonstrationImages").getString(0) + ".png").length() > 0)
        }
        assertTrue(prefs.hasPendingWorkout)
        assertTrue(prefs.workid!!.isNotEmpty())
        assertNotNull(ExerciseManager.getInstance().currentExercise)
    }

    @Test
    fun failedAudioDownloadShowsTheErrorAndKeepsNoWorkout() {
        val d = loginToDashboard()
        // The audio zip's place is taken by a folder, so writing the download fails.
        File(d.filesDir, "Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory() + "/todayaudio.zip").mkdirs()
        d.findViewById<View>(R.id.start_workout).performClick()
        AppDriver.settle(d)
        assertTrue(AppDriver.screens.none { it is WorkoutActivity })
        // On failure, nothing may be promoted to Main and no pending workout may be recorded.
        assertFalse(File(d.filesDir, "Power20Prenatal/Main").exists())
        assertFalse(prefs.hasPendingWorkout)
        assertEquals(d.getString(R.string.very_first_time_download_error),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_alert_message).text.toString())
    }

    @Test
    fun closingTheDownloadScreenStopsItsRequests() {
        loginToDashboard()
        // Built directly rather than through AppDriver, so this screen is not added to
        // AppDriver.screens.
        val screen = Robolectric.buildActivity(DownloadWorkout::class.java).setup()
        val root = File(screen.get().filesDir, "Power20Prenatal")
        fun written() = root.walk().filter { it.name.endsWith(".json") }.toList()
        screen.pause().stop().destroy()
        val atClose = written()
        // 100 rounds of a 20 ms real sleep and 100 ms of looper time give background requests
        // about 2 s of real time and 10 s of virtual time; any JSON written after destroy changes
        // the list.
        repeat(100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(atClose, written())
    }

    @Test
    fun soundOptionsAreStoredAndInstructionsPlayOnlyWhenOn() {
        val d = loginToDashboard()
        val created = mutableListOf<ShadowMediaPlayer>()
        // Records the shadow of every MediaPlayer the app creates from here on.
        ShadowMediaPlayer.setCreateListener { _, shadow -> created.add(shadow) }
        d.findViewById<View>(R.id.ic_menu).performClick()
        val s = AppDriver.settle(d) as SettingsActivity
        s.findViewById<View>(R.id.sound_options).performClick()
        val o = AppDriver.settle(s) as SoundOptionsActivity
        o.findViewById<RadioButton>(R.id.rb_voice).performClick()
        o.findViewById<RadioButton>(R.id.rb_yes).performClick()
        assertTrue(prefs.isVoice)
        assertTrue(prefs.isInstructionEnabled)
        o.findViewById<RadioButton>(R.id.rb_no).performClick()
        assertFalse(prefs.isInstructionEnabled)
        val player = startWorkout(d)
        // Two skips move the player through exercises, where instructions would play if enabled.
        repeat(2) { player.findViewById<View>(R.id.toolbar_button_fast_forward).performClick() }
        idle(1)
        // With instructions off, no player may have been given a source.
        assertTrue(created.none { it.dataSource != null })
        // The sound options screen is still alive, so switching instructions back on here takes
        // effect during the running workout.
        o.findViewById<RadioButton>(R.id.rb_yes).performClick()
        val audios = File(player.filesDir, "Power20Prenatal/Main/audios")
        // ShadowMediaPlayer rejects a data source that has no registered media info, so each audio
        // file is given a 1000 ms duration and no preparation delay.
        for (f in audios.listFiles()!!) ShadowMediaPlayer.addMediaInfo(
            org.robolectric.shadows.util.DataSource.toDataSource(player, android.net.Uri.parse("file://" + f.absolutePath)),
            ShadowMediaPlayer.MediaInfo(1000, 0))
        repeat(2) { player.findViewById<View>(R.id.toolbar_button_fast_forward).performClick() }
        idle(1)
        // With instructions on, at least one created player must now hold an audio source.
        assertTrue(created.any { it.dataSource != null })
    }
}
