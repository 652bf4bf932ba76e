/*
 * Robolectric tests drive the completion screen, the workout-history calendars and the admin stage
 * and workout-list screens end to end against the BackendServer reached through AppDriver. Member
 * tests create a new account with a unique email, log in through LoginActivity and store today's
 * workout id in prefs. They then run WorkoutSuccessActivity, which the tests expect to settle on
 * WorkoutCompletionActivity. Admin tests log in with the server's admin credentials and land on
 * the stage list. The main looper is paused, so idle() pumps it in small steps until a condition
 * holds, and rows() forces a RecyclerView to lay out so its children exist. Tests that change
 * workout status on the server set it back in finally blocks.
 */
package com.belrovia

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.common.IntentConstants
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.start.AppDriver
import com.belrovia.stubs.server.BackendServer
import com.belrovia.ui.admin.publishpopup.ReadytoPublishFragment
import com.belrovia.ui.admin.workoutlist.AdminWorkoutListActivity
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.plan.ChoosePlanTypeActivity
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.workout_success.WorkoutSuccessActivity
import com.belrovia.ui.workoutcompletion.WorkoutCompletionActivity
import com.belrovia.ui.workouthistory.WorkoutHistoryActivity
import com.belrovia.ui.workouthistory.custom.CalendarView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date

/**
 * Fixes the emulated screen to 411x891 dp portrait at xxhdpi, so the pixel sizes that rows() lays
 * out against map to one known density in every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class CompletionHistoryAdminTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Alternates a 20 ms real sleep, which lets work on other threads progress, with a 50 ms
     * advance of the paused main looper, and stops once until() is true or ms of wall time have
     * passed. The default predicate is always false, so idle(ms = 1000) just pumps for a second; a
     * timeout never fails here, the assertion after the call does.
     */
    private fun idle(until: () -> Boolean = { false }, ms: Long = 8000) {
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Types the credentials into LoginActivity and waits until prefs holds a non-empty access
     * token. It returns the login screen itself, so callers settle it to learn where the app went.
     */
    private fun login(email: String, password: String): Activity {
        AppDriver.server
        val login = AppDriver.launch(Intent(app, LoginActivity::class.java))
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.signin).performClick()
        idle({ !Power20Application.prefs!!.accessToken.isNullOrEmpty() })
        return login
    }

    /** A new member logged in through LoginActivity, with today's workout id stored as the download stores it. */
    private fun member() {
        // System.nanoTime() makes the address different on each call, so every test gets a fresh
        // account with no earlier completions.
        val email = "t${System.nanoTime()}@x.example"
        // The account is created straight on the server; the same password is then typed into the
        // login screen.
        WorkoutFixture.serverPost("Users/create", """{"first_name":"Ann","email":"$email","password":"Secret-1","facebook_user_id":"fb$email"}""")
        login(email, "Secret-1")
        // Today's workout for stage 1 is fetched with the new token and the first entry's id is
        // stored as workid, the value the completion run reads; an empty todayWorkout array would
        // throw here.
        val today = WorkoutFixture.serverPost("Workouts/getTodayWorkout", """{"workoutStageId":"1"}""", Power20Application.prefs!!.accessToken)
        Power20Application.prefs!!.workid = today.getAsJsonArray("todayWorkout")[0].asJsonObject["id"].asString
    }

    /**
     * Runs WorkoutSuccessActivity and returns the screen the app settles on; each call counts one
     * more completed workout for the member, as the counts in the tests show.
     */
    private fun complete(): Activity = AppDriver.run(Intent(app, WorkoutSuccessActivity::class.java))

    /**
     * Measures the list exactly 1080 px wide and 20000 px tall and lays it out, so the
     * RecyclerView binds every row that fits and a short list comes back whole in layout order;
     * rows beyond 20000 px are not returned.
     */
    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * One completion gives a count of 1 against the target of 16, keeps the rate link hidden,
     * selects today in a calendar limited to the current month, and routes go_home by the plan
     * type read at tap time.
     */
    @Test
    fun completionPostsCountMarksTodayAndRoutesHome() {
        member()
        val done = complete()
        assertTrue(done is WorkoutCompletionActivity)
        assertEquals("You did 1 workout(s) in the past 30 days. Aim to workout 16 times within 30 days",
            done.findViewById<TextView>(R.id.workout_text).text.toString())
        assertEquals(View.GONE, done.findViewById<View>(R.id.rate_app).visibility)
        val calendar = done.findViewById<MaterialCalendarView>(R.id.calendarWidget)
        assertTrue(calendar.selectedDates.contains(CalendarDay.today()))
        val now = Calendar.getInstance()
        // getActualMaximum follows the month length, so in a 30-day month the maximum is day 30
        // and in a 31-day month day 31; the minimum is always day 1.
        assertEquals(CalendarDay.from(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.getActualMaximum(Calendar.DAY_OF_MONTH)), calendar.maximumDate)
        assertEquals(CalendarDay.from(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1), calendar.minimumDate)

        // planType is written before each tap because the button reads it when clicked: paid leads
        // to the dashboard, free to the plan chooser flagged as coming from the completion page.
        Power20Application.prefs!!.planType = "paid"
        done.findViewById<View>(R.id.go_home).performClick()
        // nextStartedActivity pops the oldest queued intent, so the second tap's intent is the one
        // read below.
        assertEquals(DashboardActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        Power20Application.prefs!!.planType = "free"
        done.findViewById<View>(R.id.go_home).performClick()
        val plan = shadowOf(app).nextStartedActivity
        assertEquals(ChoosePlanTypeActivity::class.java.name, plan.component!!.className)
        assertTrue(plan.getBooleanExtra(IntentConstants.ISFROMCOMPELETIONPAGE, false))
    }

    /**
     * Completions add up for one member: no dialog by the second, a rating dialog on the third
     * whose positive button opens the store listing of this package, and the rate_app link shown
     * from the fifth on.
     */
    @Test
    fun ratingPromptOnThirdCompletionAndRateLinkFromFifth() {
        member()
        complete(); complete()
        // Either no dialog has been created yet in this test or the latest one is already closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)
        val third = complete()
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        assertEquals(third.getString(R.string.rating_title), prompt.findViewById<TextView>(R.id.tv_alert_title).text.toString())
        prompt.findViewById<View>(R.id.tv_alert_positive).performClick()
        assertEquals("market://details?id=" + app.packageName, shadowOf(app).nextStartedActivity.dataString)
        // After the prompt the third screen still hides its rate link; only the count of five
        // brings it up.
        assertEquals(View.GONE, third.findViewById<View>(R.id.rate_app).visibility)
        complete()
        val fifth = complete()
        assertTrue(fifth.findViewById<TextView>(R.id.workout_text).text.startsWith("You did 5 workout(s)"))
        assertEquals(View.VISIBLE, fifth.findViewById<View>(R.id.rate_app).visibility)
    }

    /**
     * A second completion with a workout id the server does not know still reports 1 workout, so
     * the count shown is the one already held rather than a new one.
     */
    @Test
    fun completionWithUnknownWorkoutShowsStoredResult() {
        member()
        complete()
        Power20Application.prefs!!.workid = "no-such-workout"
        val again = complete()
        assertEquals("You did 1 workout(s) in the past 30 days. Aim to workout 16 times within 30 days",
            again.findViewById<TextView>(R.id.workout_text).text.toString())
    }

    /**
     * Plain text goes out through a chooser; the social icon offers the store when its app is
     * missing and a post question once installed; the photo icon takes a camera picture and hands
     * it to the photo app.
     */
    @Test
    fun shareTextFacebookAndInstagram() {
        member()
        val done = complete()
        done.findViewById<View>(R.id.btSharePower20).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real intent in EXTRA_INTENT, so the send action and text are read
        // from there.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://app.example/fullbodyworkout", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())

        // With the target package not installed, the tap opens a dialog whose positive button goes
        // to the store listing of that package.
        done.findViewById<View>(R.id.iv_facebook).performClick()
        val store = ShadowDialog.getLatestDialog()
        store.findViewById<View>(R.id.tv_alert_positive).performClick()
        assertEquals("market://details?id=com.facebook.katana", shadowOf(app).nextStartedActivity.dataString)

        // Registering the package with the shadow package manager makes the app's installed check
        // succeed for the same tap.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.katana" })
        done.findViewById<View>(R.id.iv_facebook).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("Do you want to post?", ask.findViewById<TextView>(R.id.tv_alert_message).text.toString())
        assertEquals("Post a Text", ask.findViewById<TextView>(R.id.tv_alert_negative).text.toString())

        // Instagram: with the camera granted (recent Android versions never grant storage-write), the
        // camera, then the photo handed to Instagram through the FileProvider.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Without a resolve entry Robolectric's package manager has no activity for the capture
        // intent, so the app would find no camera to start.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture" } })
        done.findViewById<View>(R.id.iv_instagram).performClick()
        val camera = shadowOf(done).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The result arrives with null data, so the photo the app shares has to come from the
        // output it set up before starting the camera.
        shadowOf(done).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The started activity is again a chooser; its inner intent names the photo app package
        // and carries the picture as a content URI under the app's file provider authority.
        val insta = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.instagram.android", insta.`package`)
        val photo = insta.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(photo.path!!.endsWith(".jpg"))
        assertEquals("content", photo.scheme)
        assertEquals(app.getString(R.string.file_provider), photo.authority)
    }

    /**
     * History opened from settings shows one calendar per month with workouts, titled by full
     * month name and year, with only today's cell drawn with a background; then a 503 on the
     * history request hides the spinner with no error reaching Rx's global handler.
     */
    @Test
    fun historyFromSettingsShowsOneCalendarPerMonthWithWorkoutDaysMarked() {
        member()
        complete()
        val settings = AppDriver.launch(Intent(app, SettingsActivity::class.java))
        settings.findViewById<View>(R.id.workout_history).performClick()
        val history = AppDriver.settle(settings)
        assertTrue(history is WorkoutHistoryActivity)
        val calendars = rows(history.findViewById(R.id.rv_workout_history)).map { it as CalendarView }
        assertEquals(1, calendars.size)
        val cal = calendars[0]
        assertEquals(SimpleDateFormat("MMMM yyyy").format(Date()), cal.findViewById<TextView>(R.id.calendar_date_display).text.toString())
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        // Each laid-out cell of the month grid carries a date text; a non-null background is what
        // marks a workout day.
        val marked = rows(cal.findViewById(R.id.calendar_grid))
            .map { it.findViewById<TextView>(R.id.date) }.filter { it.background != null }
        assertEquals(listOf(today), marked.map { it.text.toString() })
        // An error without a message hides the spinner and throws nothing.
        val errors = mutableListOf<Throwable>()
        // Rx hands errors it cannot deliver to a subscriber to this handler, so an empty list
        // shows the failure was taken by the request's own error path.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            // The server is set to answer the history request with 503 before the screen starts,
            // so its first load fails.
            AppDriver.server.failNext("/api/userworkouts/workouthistory", 503, "Service Unavailable")
            val failed = AppDriver.run(Intent(app, WorkoutHistoryActivity::class.java))
            assertEquals(View.INVISIBLE, failed.findViewById<View>(R.id.progress).visibility)
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Resetting to null restores Rx's default handling for later tests even when an
            // assertion above fails.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    /**
     * A completion moved to the last millisecond of the previous month must still appear:
     * 23:59:59.999 is later in the day than the current time, and history shows two calendars with
     * the older one marking that last day.
     */
    @Test
    fun historyKeepsAnOlderMonthDoneLaterInTheDayThanNow() {
        member()
        complete()
        // The workout is moved back to the last moment of the previous month.
        val last = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            // Stepping back 1 ms from midnight on the 1st lands on 23:59:59.999 of the previous
            // month's last day, for example the 30th after a 30-day month.
            add(Calendar.MILLISECOND, -1)
        }
        // Reflection reads BackendServer's private done list, takes the last record (the
        // completion just posted) and overwrites its at field in milliseconds; renaming either
        // field makes getDeclaredField throw NoSuchFieldException.
        val done = (BackendServer::class.java.getDeclaredField("done").apply { isAccessible = true }.get(AppDriver.server) as List<*>).last()!!
        done.javaClass.getDeclaredField("at").apply { isAccessible = true }.setLong(done, last.timeInMillis)
        val settings = AppDriver.launch(Intent(app, SettingsActivity::class.java))
        settings.findViewById<View>(R.id.workout_history).performClick()
        val calendars = rows(AppDriver.settle(settings).findViewById(R.id.rv_workout_history)).map { it as CalendarView }
        // Calendars run newest month first, so index 1 is the previous month.
        assertEquals(2, calendars.size)
        assertEquals(SimpleDateFormat("MMMM yyyy").format(last.time), calendars[1].findViewById<TextView>(R.id.calendar_date_display).text.toString())
        val marked = rows(calendars[1].findViewById(R.id.calendar_grid))
            .map { it.findViewById<TextView>(R.id.date) }.filter { it.background != null }
        assertEquals(listOf(last.get(Calendar.DAY_OF_MONTH).toString()), marked.map { it.text.toString() })
    }

    /**
     * Admin flow: stage list, the birth stage's workout list paging from 15 to 18 items, search
     * and refresh, a publish tap that must act only on the list that bound it, and logout to
     * onboarding.
     */
    @Test
    fun adminStagesListPagingSearchPublishAndLogout() {
        val stages = AppDriver.settle(login(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD))
        assertTrue(stages is WorkoutStagesActivity)
        val stageRows = rows(stages.findViewById(R.id.rvWorkoutList))
        assertTrue(stageRows.map { it.findViewById<TextView>(R.id.tv_name).text.toString() }.containsAll(listOf("conceive", "pregnant", "birth")))
        stageRows[2].performClick()
        val list = AppDriver.settle(stages) as AdminWorkoutListActivity
        assertEquals("birth", list.findViewById<TextView>(R.id.tvHeader).text.toString())
        val rv = list.findViewById<RecyclerView>(R.id.rv_workout_list)
        // The first load gives 15 workouts; waiting on the list size keeps the assertions from
        // running before the response arrives.
        idle({ list.workoutsList.size == 15 })
        var shown = rows(rv)
        // The first row has sequence 7 and shows the publish control with the draft label hidden;
        // the second row shows the reverse.
        assertEquals("7", shown[0].findViewById<TextView>(R.id.tv_sequence).text.toString())
        assertEquals(View.VISIBLE, shown[0].findViewById<View>(R.id.tv_publish).visibility)
        assertEquals(View.GONE, shown[0].findViewById<View>(R.id.tv_draft).visibility)
        assertEquals(View.GONE, shown[1].findViewById<View>(R.id.tv_publish).visibility)
        assertEquals(View.VISIBLE, shown[1].findViewById<View>(R.id.tv_draft).visibility)
        // Scrolling to the last of the 15 items pulls the next page, which brings 3 more for a
        // total of 18.
        rv.scrollToPosition(14)
        idle({ list.workoutsList.size == 18 })
        assertEquals(18, list.workoutsList.size)

        list.findViewById<EditText>(R.id.et_search).setText("day 2")
        idle({ list.workoutsList.size == 5 })
        // The query "day 2" matches birth day 20 through birth day 24, five names in that order.
        assertEquals((20..24).map { "birth day $it" }, list.workoutsList.map { it.name })
        list.findViewById<View>(R.id.tvRefresh).performClick()
        idle({ list.workoutsList.size == 15 })
        // Refresh clears the search field as well as reloading the first 15.
        assertEquals("", list.findViewById<EditText>(R.id.et_search).text.toString())
        // A refresh on an empty field leaves the next search live.
        list.findViewById<View>(R.id.tvRefresh).performClick()
        // Refreshing an already empty field gives no list change to wait on, so the looper is
        // pumped for a fixed second before the next search is typed.
        idle(ms = 1000)
        list.findViewById<EditText>(R.id.et_search).setText("day 2")
        idle({ list.workoutsList.size == 5 })
        assertEquals(5, list.workoutsList.size)
        list.findViewById<View>(R.id.tvRefresh).performClick()
        idle({ list.workoutsList.size == 15 })

        val token = Power20Application.prefs!!.accessToken
        val ready = list.workoutsList[0].id
        // The publish control is taken from a row bound by list before the second listing exists.
        val publish = rows(rv)[0].findViewById<View>(R.id.tv_publish)
        // A second listing bound later must not take this one's taps.
        val other = AppDriver.launch(Intent(app, AdminWorkoutListActivity::class.java).putExtra(IntentConstants.WORKOUT_STAGE_ID, "2"))
        idle({ (other as AdminWorkoutListActivity).workoutsList.size == 15 })
        // rows() makes the second listing bind its own rows after the first, the order the tap
        // below must survive.
        rows(other.findViewById(R.id.rv_workout_list))
        try {
            publish.performClick()
            // Publishing the first row makes the item now first in the list carry sequence 8.
            idle({ list.workoutsList.firstOrNull()?.sequence_no == "8" })
            assertEquals("8", list.workoutsList[0].sequence_no)
            idle({ list.workoutsList.size == 15 })
            // Tapping publish on the refreshed first row leaves it unchanged; after 1.5 s the
            // first sequence is still 8.
            rows(rv)[0].findViewById<View>(R.id.tv_publish).performClick()
            idle(ms = 1500)
            assertEquals("8", list.workoutsList[0].sequence_no)
        } finally {
            // The published item is set back to status 1 in stage 3 with the token read before the
            // taps, whether or not the assertions passed.
            WorkoutFixture.serverPost("Workouts/edit", """{"workoutStageId":"3","id":"$ready","status":1}""", token)
        }

        // Both workout lists are closed so that settling the stage screen after logout follows the
        // route to onboarding.
        list.finish()
        other.finish()
        stages.findViewById<View>(R.id.tvLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_positive).performClick()
        assertTrue(AppDriver.settle(stages) is OnboardingActivity)
    }

    /**
     * Removing the ready-to-publish fragment right after tapping Yes must leave its progress view
     * visible, showing that no update callback ran against the removed fragment.
     */
    @Test
    fun readyToPublishClosedDuringUpdateGetsNoCallback() {
        val stages = AppDriver.settle(login(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD))
        rows(stages.findViewById(R.id.rvWorkoutList))[1].performClick()
        val list = AppDriver.settle(stages) as AdminWorkoutListActivity
        idle({ list.workoutsList.size == 15 })
        val draft = list.workoutsList[1]
        rows(list.findViewById(R.id.rv_workout_list))[1].findViewById<View>(R.id.tv_preview).performClick()
        val player = AppDriver.settle(list) as WorkoutActivity
        val fragment = { player.supportFragmentManager.findFragmentByTag("readytoPublishFragment") as ReadytoPublishFragment? }
        // Fast-forwards at most 12 times, pumping 400 ms after each, until the player adds the
        // fragment under that tag; if it never appears the !! on the next line fails the test.
        repeat(12) { if (fragment() == null) { player.fastForwardWorkout(null); idle(ms = 400) } }
        val dialog = fragment()!!
        val token = Power20Application.prefs!!.accessToken
        try {
            dialog.view!!.findViewById<View>(R.id.tvYes).performClick()
            // commitNow removes the fragment synchronously, before the update response can arrive.
            player.supportFragmentManager.beginTransaction().remove(dialog).commitNow()
            idle(ms = 1500)
            assertEquals(View.VISIBLE, dialog.mProgress.visibility)
        } finally {
            // The draft is set back to status 0 whether or not the publish went through.
            WorkoutFixture.serverPost("Workouts/edit", """{"workoutStageId":"2","id":"${draft.id}","status":0}""", token)
        }
    }

    /**
     * A draft's preview ends in a prompt naming it; confirming marks it published on the server
     * and, after the success alert, returns to the same stage's list rather than a new one.
     */
    @Test
    fun adminPreviewPlaysDraftThenReadyToPublishReturnsToNamedList() {
        val stages = AppDriver.settle(login(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD))
        rows(stages.findViewById(R.id.rvWorkoutList))[1].performClick()
        val list = AppDriver.settle(stages) as AdminWorkoutListActivity
        val rv = list.findViewById<RecyclerView>(R.id.rv_workout_list)
        idle({ list.workoutsList.size == 15 })
        val draft = list.workoutsList[1]
        assertEquals("0", draft.status)
        rows(rv)[1].findViewById<View>(R.id.tv_preview).performClick()
        val player = AppDriver.settle(list) as WorkoutActivity
        val fragment = { player.supportFragmentManager.findFragmentByTag("readytoPublishFragment") as ReadytoPublishFragment? }
        repeat(12) { if (fragment() == null) { player.fastForwardWorkout(null); idle(ms = 400) } }
        val dialog = fragment()!!.view!!
        assertEquals("Is this draft \"${draft.name}\" ready to Publish?", dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        val token = Power20Application.prefs!!.accessToken
        try {
            dialog.findViewById<View>(R.id.tvYes).performClick()
            // Waits until the latest dialog is an AlertDialog whose message mentions being ready
            // for publishing.
            idle({ (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.contains("ready for publishing") == true })
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val back = shadowOf(app).nextStartedActivity
            assertEquals(AdminWorkoutListActivity::class.java.name, back.component!!.className)
            // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that bit alone, so other flags on the
            // intent do not matter.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
            assertEquals("2", back.getStringExtra(IntentConstants.WORKOUT_STAGE_ID))
            // With CLEAR_TOP and a singleTop launch mode the existing list receives the intent
            // instead of being recreated, which is why the original list still shows the pregnant
            // header.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.packageManager.getActivityInfo(back.component!!, 0).launchMode)
            assertEquals("pregnant", list.findViewById<TextView>(R.id.tvHeader).text.toString())
            // The server's UnPublish filter, searched by the draft's name, returns it with status
            // 1.
            val row = WorkoutFixture.serverPost("Workouts/list", """{"workoutStageId":"2","filterType":"UnPublish","searchValue":"${draft.name}"}""", token)
            assertEquals("1", row.getAsJsonArray("workouts")[0].asJsonObject["status"].asString)
        } finally {
            WorkoutFixture.serverPost("Workouts/edit", """{"workoutStageId":"2","id":"${draft.id}","status":0}""", token)
        }
    }
}
