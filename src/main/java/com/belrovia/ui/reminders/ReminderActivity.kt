/*
 * Lets the user turn a reminder on or off, pick a time and days, and leaves the saving and
 * scheduling decisions to ReminderPresenterImpl, which answers through the RemindersView callbacks
 * below. onCreate reads the intent extras and builds the presenter before any click can reach it.
 * In edit mode it asks the presenter for the stored reminder, which then drives
 * showReminderYesView or showReminderNoView. The isReminder flag and the selectedTime string are
 * shared between the click handlers and those callbacks. The Next button checks exact-alarm and
 * notification permissions on newer Android versions before it calls presenter.onButtonClick.
 */
package com.belrovia.ui.reminders

import android.Manifest
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.choosepreganency.instruction.InstructionMessageActivity
import com.belrovia.ui.reminders.adapter.DayAdapter
import com.belrovia.ui.reminders.model.Alarm
import com.belrovia.ui.reminders.presenter.ReminderPresenterImpl
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Implements RemindersView so the presenter can update this screen, and DayAdapter.DayListener so
 * that taps on day cells come back here.
 */
class ReminderActivity : BaseActivity(), RemindersView, DayAdapter.DayListener {
    /**
     * Assigned only in initDaysAdapter, so updateReminderUI must not run before the presenter has
     * called initDaysAdapter.
     */
    private lateinit var adapter: DayAdapter
    /**
     * Holds the yes/no choice; set by the accept and deny rows and by
     * showReminderYesView/showReminderNoView, and read by the Next button.
     */
    private var isReminder = false
    private var message: String? = null
    /**
     * Stays null unless the intent carries "DATE"; launchNextScreen forwards it only when present.
     */
    private var userDate: String? = null

    lateinit var presenter: ReminderPresenterImpl

    /**
     * Chosen time in "HH:mm", e.g. "18:30"; used to preset the time picker when it is reopened.
     */
    var selectedTime: String? = null
    /**
     * Neither format is given a Locale, so both use the default one; uiTimeFormat turns 18:30 into
     * "06:30 pm", which the code upper-cases.
     */
    val uiTimeFormat = SimpleDateFormat("hh:mm a")
    val serverTimeFormat = SimpleDateFormat("HH:mm")

    /**
     * Matched in onRequestPermissionsResult to resume the Next action after the notification
     * prompt.
     */
    private val notificationRequestCode = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder)
        findViewById<RecyclerView>(R.id.rv_days).apply {
            // Seven columns, so the day cells wrap into rows of seven.
            layoutManager = GridLayoutManager(this@ReminderActivity, 7, GridLayoutManager.VERTICAL, false)
        }
        val isToEdit = intent.getBooleanExtra(IntentConstants.IS_REMINDER_EDIT, false)
        message = intent.getStringExtra("MESSAGE")
        if (intent != null && intent.hasExtra("DATE")) {
            userDate = intent.getStringExtra("DATE")
        }

        // Built before the edit branch because getReminders below needs it.
        presenter = ReminderPresenterImpl(this, applicationContext, isToEdit)

        if (isToEdit) {
            // The time and day section stays hidden until the presenter reports a saved reminder
            // through showReminderYesView.
            findViewById<LinearLayout>(R.id.ll_reminder).visibility = View.GONE
            findViewById<Button>(R.id.tvNext).text = resources.getString(R.string.update)
            presenter.getReminders()
        }

        findViewById<View>(R.id.btnBack).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.tvNext).setOnClickListener {
            // Declining a reminder needs no permissions, so it goes straight to the presenter with
            // false.
            if (!isReminder) {
                presenter.onButtonClick(false)
                return@setOnClickListener
            }
            // From Android 12, exact alarms need the user's consent.
            if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.S
            ) {
                val alarmManager =
                    ContextCompat.getSystemService(
                        this,
                        AlarmManager::class.java,
                    )

                // Exact alarms need the user's permission before reminders can be scheduled
                if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                    // Only opens the system settings screen; the presenter is not called, so the
                    // user must tap Next again.
                    Intent().also { intent ->
                        intent.action =
                            android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                        startActivity(intent)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >=
                        Build
                            .VERSION_CODES
                            .TIRAMISU
                    ) {
                        // From Android 13, posting notifications needs a runtime permission; if it
                        // has to be requested, onRequestPermissionsResult continues the flow.
                        if (checkSelfPermission(
                                Manifest.permission.POST_NOTIFICATIONS,
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                                notificationRequestCode,
                            )
                        } else {
                            presenter.onButtonClick(isReminder)
                        }
                    } else {
                        presenter.onButtonClick(isReminder)
                    }
                }
            } else {
                presenter.onButtonClick(isReminder)
            }
        }
        findViewById<LinearLayout>(R.id.ll_accept).setOnClickListener {
            isReminder = true
            findViewById<ImageView>(R.id.ivDenyReminder).setImageResource(
                R.drawable
                    .ic_unselected_preganency,
            )
            findViewById<ImageView>(R.id.ivAcceptReminder).setImageResource(R.drawable.ic_checked)
            findViewById<LinearLayout>(R.id.ll_reminder).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_deny).setOnClickListener {
            isReminder = false
            findViewById<ImageView>(R.id.ivDenyReminder).setImageResource(R.drawable.ic_checked)
            findViewById<ImageView>(R.id.ivAcceptReminder).setImageResource(
                R.drawable
                    .ic_unselected_preganency,
            )
            findViewById<LinearLayout>(R.id.ll_reminder).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.ll_time).setOnClickListener {
            val currentDate = Calendar.getInstance()
            val (defaultHour, defaultMinute) =
                if (selectedTime != null) {
                    // The parsed "HH:mm" time falls on the epoch date; only its hour and minute
                    // are read, e.g. "07:05" gives 7 and 5.
                    currentDate.timeInMillis = serverTimeFormat.parse(selectedTime!!)!!.time
                    currentDate.get(Calendar.HOUR_OF_DAY) to currentDate.get(Calendar.MINUTE)
                } else {
                    // With no time chosen yet, the picker opens at the current time.
                    currentDate.get(Calendar.HOUR_OF_DAY) to currentDate.get(Calendar.MINUTE)
                }
            // The last argument, false, makes the picker use 12-hour mode.
            TimePickerDialog(
                this,
                TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                    val timeCalendar = Calendar.getInstance(TimeZone.getDefault())
                    // Keeps today's date and the current seconds, so the millis passed to the
                    // presenter are for today at the picked hour and minute.
                    timeCalendar.set(Calendar.HOUR_OF_DAY, hour)
                    timeCalendar.set(Calendar.MINUTE, minute)
                    selectedTime = serverTimeFormat.format(timeCalendar.time)
                    presenter.setTime(timeCalendar.timeInMillis)
                    findViewById<TextView>(R.id.tv_time).setText(
                        uiTimeFormat.format(timeCalendar.time).uppercase(Locale.getDefault()),
                    )
                },
                defaultHour,
                defaultMinute,
                false,
            ).show()
        }
    }

    /**
     * Passes the tapped cell position to the presenter, which is expected to answer through
     * updateReminderUI.
     */
    override fun onDayClick(position: Int) {
        presenter.onDayClicked(position)
    }

    override fun updateReminderUI(alarm: Alarm) {
        adapter.updateDays(alarm)
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun showError(message: String) {
        alert(message)
    }

    /**
     * Creates the adapter from the presenter's Alarm; this must happen before any updateReminderUI
     * call.
     */
    override fun initDaysAdapter(alarm: Alarm) {
        adapter = DayAdapter(alarm, this)
        findViewById<RecyclerView>(R.id.rv_days).apply {
            adapter = this@ReminderActivity.adapter
        }
    }

    /**
     * Scheduling itself is left to AlarmReceiver.
     */
    override fun initAlarm(alarm: Alarm) {
        AlarmReceiver.setReminderAlarm(this, alarm)
    }

    override fun finishScreen() {
        onBackPressed()
    }

    /**
     * Passes on the MESSAGE extra it received and, when one was given, the DATE extra.
     */
    override fun launchNextScreen() {
        val intent = Intent(this, InstructionMessageActivity::class.java)
        intent.putExtra("MESSAGE", message)
        userDate?.let {
            intent.putExtra("DATE", it)
        }
        launchActivity(intent)
    }

    /**
     * Sets the same state as tapping the deny row.
     */
    override fun showReminderNoView() {
        isReminder = false
        findViewById<ImageView>(R.id.ivDenyReminder).setImageResource(R.drawable.ic_checked)
        findViewById<ImageView>(R.id.ivAcceptReminder).setImageResource(R.drawable.ic_unselected_preganency)
        findViewById<LinearLayout>(R.id.ll_reminder).visibility = View.GONE
    }

    /**
     * Sets the same state as tapping the accept row, shows the saved time, and schedules the alarm
     * again.
     */
    override fun showReminderYesView(alarm: Alarm) {
        isReminder = true
        findViewById<ImageView>(R.id.ivDenyReminder).setImageResource(R.drawable.ic_unselected_preganency)
        findViewById<ImageView>(R.id.ivAcceptReminder).setImageResource(R.drawable.ic_checked)
        findViewById<LinearLayout>(R.id.ll_reminder).visibility = View.VISIBLE
        val timeCalendar = Calendar.getInstance(TimeZone.getDefault())
        // The alarm must carry a reminder time; a null value throws here.
        timeCalendar.timeInMillis = alarm.reminderTimeInMillis!!
        // Stores the time so that reopening the picker starts from it.
        selectedTime = serverTimeFormat.format(timeCalendar.time)
        findViewById<TextView>(R.id.tv_time).setText(uiTimeFormat.format(timeCalendar.time).uppercase(Locale.getDefault()))
        initAlarm(alarm)
    }

    override fun cancelAlarm() {
        AlarmReceiver.cancelReminderAlarm(this)
    }

    override fun showFinishingError(message: String) {
        // Passes this activity along with the message, unlike showError.
        finishingAlert(message, this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
        )
        // Only one permission was requested, so only grantResults[0] is checked; a denial leaves
        // the screen as it is without calling the presenter.
        if (requestCode == notificationRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.onButtonClick(isReminder)
            }
        }
    }
}
