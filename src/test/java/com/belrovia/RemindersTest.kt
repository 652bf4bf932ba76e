/*
 * Robolectric tests that drive the reminder screen through its own buttons and dialogs, then check
 * what the shadow AlarmManager holds and what the alarm and boot receivers do. A @Before step
 * signs up through the Facebook social-login presenter and waits for an access token, so each test
 * starts with a logged-in account. Helpers open ReminderActivity in edit or stage mode, pick a
 * time in the TimePickerDialog, clear days, press Next and read the alert text. The tests trace
 * the trigger time from chosen days and time, its cancellation, the posted notification and
 * rearming on boot.
 */
package com.belrovia

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.ui.choosepreganency.instruction.InstructionMessageActivity
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.ui.reminders.model.Alarm
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import com.belrovia.ui.reminders.receiver.ServiceStarter
import com.belrovia.ui.sigup.SignUpActivity
import com.belrovia.ui.sigup.presenter.SignUpPresenterImpl
import com.belrovia.ui.splash.SplashActivity
import com.belrovia.start.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun signUpWithFacebook() {
        // The value is discarded; the read only touches AppDriver.server before any screen is
        // launched.
        AppDriver.server
        // Makes the shadow report that exact alarms may be scheduled, so the reminder code can arm
        // an exact RTC_WAKEUP alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val signUp = AppDriver.launch(Intent(app, SignUpActivity::class.java)) as SignUpActivity
        // nanoTime keeps the Facebook id and e-mail unique, so each test signs up a fresh account.
        SignUpPresenterImpl(signUp, app).socialLogin(FacebookLoginRequest("fb${System.nanoTime()}").apply {
            email = "t${System.nanoTime()}@x.example"; login_type = "facebook"; first_name = "Ann"; set_email_verified(true)
        })
        // Login finishes asynchronously; blocks until the presenter has stored a token in prefs.
        AppDriver.until { Power20Application.prefs!!.accessToken != null }
        // Drops the intents queued by sign-up, so later nextStartedActivity checks see only what
        // the test itself starts.
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * In edit mode the screen loads the saved reminder first, so the helper waits for the progress
     * view to go GONE before any tap.
     */
    private fun reminder(edit: Boolean): ReminderActivity {
        val r = AppDriver.launch(Intent(app, ReminderActivity::class.java).putExtra(IntentConstants.IS_REMINDER_EDIT, edit).putExtra("MESSAGE", "birth")) as ReminderActivity
        if (edit) AppDriver.until { r.findViewById<View>(R.id.progress).visibility == View.GONE }
        return r
    }

    /**
     * Tapping the time row opens a TimePickerDialog; after OK, idling the main looper runs its
     * listener so the chosen time reaches the screen.
     */
    private fun setTime(r: Activity, hour: Int, minute: Int) {
        r.findViewById<View>(R.id.ll_time).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Leaves on only the given days (0 = Sunday), from the seven the screen starts with. */
    private fun onlyDays(r: ReminderActivity, vararg days: Int) = (0..6).filter { it !in days }.forEach { r.onDayClick(it) }

    /**
     * Next validates and saves; depending on mode it finishes the screen or opens the next one.
     */
    private fun next(r: Activity) = r.findViewById<Button>(R.id.tvNext).performClick()

    /**
     * Reads the message view of the app's alert layout in the most recent dialog.
     */
    private fun alertText(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_alert_message).text.toString()

    @Test
    fun settingsEditSavesDaysAndTimeArmsTheExactAlarmAndTurnsOff() {
        // Pressing next on the instruction screen is what the test then waits on to see isLoggedIn
        // set.
        val stage = AppDriver.launch(Intent(app, InstructionMessageActivity::class.java).putExtra("MESSAGE", "birth"))
        stage.findViewById<Button>(R.id.tvNextButton).performClick()
        AppDriver.until { Power20Application.prefs!!.isLoggedIn }
        val r = reminder(true)
        // No reminder is saved yet, so the reminder options start hidden.
        assertEquals(View.GONE, r.findViewById<View>(R.id.ll_reminder).visibility)
        r.findViewById<View>(R.id.ll_accept).performClick()
        // Calendar.WEDNESDAY is 4, so index 3 stays on (0 = Sunday) and the other six are toggled
        // off.
        onlyDays(r, Calendar.WEDNESDAY - 1)
        setTime(r, 7, 30)
        next(r)
        assertTrue(r.isFinishing)
        val fire = Calendar.getInstance().apply { timeInMillis = alarms.peekNextScheduledAlarm()!!.triggerAtTime }
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm()!!.type)
        assertEquals(listOf(Calendar.WEDNESDAY, 7, 30), listOf(fire.get(Calendar.DAY_OF_WEEK), fire.get(Calendar.HOUR_OF_DAY), fire.get(Calendar.MINUTE)))
        // The next Wednesday at 07:30 must lie in the future and at most 7 * 86400000 ms ahead; on
        // a Wednesday after 07:30 it falls a full week later.
        assertTrue(fire.timeInMillis > System.currentTimeMillis() && fire.timeInMillis <= System.currentTimeMillis() + 7 * 86400000L)

        // Gives the save started by Next time to finish before the screen reloads it.
        Thread.sleep(500)
        val again = reminder(true)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ll_reminder).visibility)
        // The saved 7:30 comes back in 12-hour form.
        assertEquals("07:30 AM", again.findViewById<TextView>(R.id.tv_time).text.toString())
        // Declining turns the reminder off, so Next must cancel the armed alarm.
        again.findViewById<View>(R.id.ll_deny).performClick()
        next(again)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        Thread.sleep(500)
        assertEquals(View.GONE, reminder(true).findViewById<View>(R.id.ll_reminder).visibility)
    }

    @Test
    fun stageFlowNeedsTimeAndDayThenNotifiesWithTheDayCountAndReArmsOnBoot() {
        val r = reminder(false)
        r.findViewById<View>(R.id.ll_accept).performClick()
        // Accepted without a time: Next must stop at the empty-time alert.
        next(r)
        assertEquals(r.getString(R.string.reminder_time_empty), alertText())
        setTime(r, 0, 0)
        // No days passed, so all seven are toggled off.
        onlyDays(r)
        next(r)
        assertEquals(r.getString(R.string.select_days_empty), alertText())
        // Neither failed check may leave the screen.
        assertNull(shadowOf(app).nextStartedActivity)

        // DAY_OF_WEEK runs 1..7 from Sunday; minus one gives the 0..6 index the screen uses.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // Today, today+2 and today+4 wrap modulo 7; on a Friday (5) that is 5, 0 and 2. Since
        // 00:00 today has passed, the next enabled moment is midnight two days on.
        listOf(today, (today + 2) % 7, (today + 4) % 7).forEach { r.onDayClick(it) }
        next(r)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(InstructionMessageActivity::class.java.name, started.component!!.className)
        assertEquals("birth", started.getStringExtra("MESSAGE"))
        // Seconds are left as they are; only day of year, hour and minute are compared.
        val midnight = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }
        val fire = Calendar.getInstance().apply { timeInMillis = alarms.peekNextScheduledAlarm()!!.triggerAtTime }
        val expected = Calendar.getInstance().apply { timeInMillis = midnight.timeInMillis; add(Calendar.DAY_OF_MONTH, 2) }
        assertEquals(listOf(expected.get(Calendar.DAY_OF_YEAR), 0, 0), listOf(fire.get(Calendar.DAY_OF_YEAR), fire.get(Calendar.HOUR_OF_DAY), fire.get(Calendar.MINUTE)))

        // Calling the receiver directly with an empty intent acts as the alarm firing.
        AlarmReceiver().onReceive(app, Intent())
        val nm = app.getSystemService(NotificationManager::class.java)
        val n = shadowOf(nm).getNotification(AlarmReceiver.NOTIFICATION_ID)
        assertEquals(AlarmReceiver.CHANNEL_ID, n.channelId)
        assertTrue(nm.getNotificationChannel(AlarmReceiver.CHANNEL_ID) != null)
        val text = n.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.notification_title).text.toString()
        // Three enabled days must appear in the notification as the weekly goal.
        assertTrue(text, text.contains("goal of 3 days a week"))
        assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)

        // After cancelling, the boot broadcast must rebuild the same trigger from the saved
        // reminder.
        AlarmReceiver.cancelReminderAlarm(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        ServiceStarter().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(fire.timeInMillis, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test
    fun oldSavedReminderIsArmedForTheNextEnabledDayOnBootAndAfterItFires() {
        // Today's index is DAY_OF_WEEK - 1, so this is two days ahead: Monday (2) gives 3,
        // Wednesday; Saturday (7) gives 1, Monday.
        val enabled = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7
        val saved = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -30); set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0) }
        // Written straight to prefs with only that one day enabled, as if saved a month ago.
        Power20Application.prefs!!.setNotificationAlarm(Alarm(null, saved.timeInMillis).apply { for (i in 0..6) reminderDays[i] = i == enabled })
        // 30 days back plus 32 is two days from today at 08:00, on the enabled day; both come from
        // saved.timeInMillis, so seconds match exactly.
        val expected = Calendar.getInstance().apply { timeInMillis = saved.timeInMillis; add(Calendar.DAY_OF_MONTH, 32) }
        ServiceStarter().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(expected.timeInMillis, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        AlarmReceiver.cancelReminderAlarm(app)
        // Firing the receiver must rearm the same next occurrence.
        AlarmReceiver().onReceive(app, Intent())
        assertEquals(expected.timeInMillis, alarms.peekNextScheduledAlarm()?.triggerAtTime)
    }
}
