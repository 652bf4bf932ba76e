/*
 * Loads and saves a user's reminder time and weekdays: the presenter fetches the server's
 * notification settings, turns the "HH:mm" time and per-day yes/no strings into its Alarm, and
 * later turns that Alarm back into a request body. The single Alarm held here is the state every
 * method reads or changes: the view gets it at construction, day taps and setTime change it, and
 * onButtonClick checks it before posting. Network calls are subscribed on the io scheduler and
 * deliver results on the main thread, and are skipped with an error message when no network is
 * available. The isEdit flag decides only whether a completed button press finishes the screen or
 * launches the next one.
 */
package com.belrovia.ui.reminders.presenter

import android.content.Context
import android.util.Log
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.notification.NotificationRequest
import com.belrovia.network.response.notification.NotificationResponse
import com.belrovia.network.response.notification.NotificationUser
import com.belrovia.network.response.notification.NotifyDay
import com.belrovia.ui.reminders.RemindersView
import com.belrovia.ui.reminders.model.Alarm
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class ReminderPresenterImpl(private val view: RemindersView, private val context: Context, private val isEdit: Boolean):
    ReminderPresenter {
    /**
     * A new container is created on each getReminders or postReminders call and holds that call's
     * subscription.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * reminderDays is indexed from Sunday at 0 to Saturday at 6, as setupTimeAndDays and
     * getNotificationRequest both assume; reminderTimeInMillis stays null until setTime runs or
     * settings are loaded.
     */
    private var alarm: Alarm = Alarm()
    /**
     * 24-hour hour:minute pattern matching the server's time string, e.g. 7:05 pm formats as
     * "19:05".
     */
    private var timeFormat = SimpleDateFormat("HH:mm")

    companion object {
        const val REMINDER_YES = "yes"
        const val REMINDER_NO = "no"
    }

    init {
        // Gives the view the Alarm before any settings are loaded, so its days start as Alarm()
        // defines them.
        view.initDaysAdapter(alarm)
    }

    /**
     * With isReminder false the current alarm is ignored and all days are sent as "no" with time
     * "N/A"; with true the alarm's time and days are sent.
     */
    override fun postReminders(isReminder: Boolean) {
        if (NetworkUtils.isNetworkAvailable()) {
            val notificationRequest: NotificationRequest = getNotificationRequest(isReminder)
            compositeDisposable = CompositeDisposable()

            val postNotification = NetworkClient.getNetworkClient(context)
                .postUserNotification(notificationRequest)

            compositeDisposable?.add(
                postNotification.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handlePostNotificationSuccess, this::handlePostNotificationError)
            )

        } else {
            view.showError(context.resources.getString(R.string.network_error))
        }
    }

    override fun getReminders() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Progress is hidden again in both the success and the failure handler.
            view.showProgress()

            compositeDisposable = CompositeDisposable()

            val getNotificationSettings = NetworkClient.getNetworkClient(context)
                .getUserNotificationSettings()

            compositeDisposable?.add(
                getNotificationSettings.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleGetNotificationSuccess, this::handleGetNotificationFailure)
            )

        } else {
            view.hideProgress()
            view.showFinishingError(context.resources.getString(R.string.network_error))
        }
    }

    private fun handleGetNotificationSuccess(notificationResponse: NotificationResponse) {
        view.hideProgress()
        // "N/A" is the time sent when reminders are turned off, so a response carrying it, like a
        // missing user or time, shows the no-reminder layout.
        if (notificationResponse.user != null && notificationResponse.user?.notify_time != null
            && notificationResponse.user?.notify_time != "N/A") {
            setupTimeAndDays(notificationResponse)
        } else {
            view.showReminderNoView()
        }
    }

    private fun handleGetNotificationFailure(throwable: Throwable) {
        Log.e("Error", throwable.localizedMessage)
        val errorMessage = ErrorParser.getError(throwable)
        view.hideProgress()

        // When ErrorParser yields null, progress is hidden but no message is shown.
        errorMessage?.let {
            view.showFinishingError(it)
        }
    }

    private fun handlePostNotificationSuccess(notificationResponse: NotificationResponse) {
    }

    private fun handlePostNotificationError(throwable: Throwable) {
    }

    private fun saveNotificationToPreference() {
        // Requires Power20Application.prefs to be set before this runs; otherwise the !! throws
        // NullPointerException.
        Power20Application.prefs!!.setNotificationAlarm(alarm)
    }

    private fun setupTimeAndDays(notificationResponse: NotificationResponse) {
        val notifyUser: NotificationUser = notificationResponse.user!!
        val timeString: String = notifyUser.notify_time
        val notifyDays: NotifyDay = notifyUser.notify_day
        // Expects "HH:mm": "07:30" splits into "07" and "30", giving hour 7 and minute 30 on
        // today's date in the default time zone, while seconds and milliseconds keep the current
        // instant's values. A string without a colon throws IndexOutOfBoundsException and
        // non-digits throw NumberFormatException.
        val times = timeString.split(":")
        val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
        calendar[Calendar.HOUR_OF_DAY] = times[0].toInt()
        calendar[Calendar.MINUTE] = times[1].toInt()
        alarm.reminderTimeInMillis = calendar.timeInMillis
        // Each day is compared case-insensitively; a value that is neither yes nor no leaves that
        // day's existing flag unchanged.
        if (notifyDays.monday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[1] = true
        } else if (notifyDays.monday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[1] = false
        }
        if (notifyDays.tuesday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[2] = true
        } else if (notifyDays.tuesday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[2] = false
        }
        if (notifyDays.wednesday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[3] = true
        } else if (notifyDays.wednesday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[3] = false
        }
        if (notifyDays.thursday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[4] = true
        } else if (notifyDays.thursday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[4] = false
        }
        if (notifyDays.friday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[5] = true
        } else if (notifyDays.friday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[5] = false
        }
        if (notifyDays.saturday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[6] = true
        } else if (notifyDays.saturday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[6] = false
        }
        if (notifyDays.sunday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[0] = true
        } else if (notifyDays.sunday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[0] = false
        }

        // The loaded alarm is stored locally before the view receives it and switches to the
        // reminder-on layout.
        saveNotificationToPreference()
        view.initAlarm(alarm)
        view.showReminderYesView(alarm)
    }

    /**
     * Builds the request body; the request's NotifyDay lists Monday first and Sunday last, unlike
     * the Sunday-first alarm array.
     */
    private fun getNotificationRequest(isReminder: Boolean): NotificationRequest {
        val notifyDay: com.belrovia.network.request.notification.NotifyDay
        val notifyTime: String

        if (isReminder) {
            val reminderDays = alarm.reminderDays
            // The time conversion dereferences with !!, so a reminder request needs
            // reminderTimeInMillis set; onButtonClick checks this before calling postReminders.
            notifyTime = getNotifyTimeInServerFormat(alarm.reminderTimeInMillis)
            // Days are indexed from Sunday (0); the request lists Monday first and Sunday last
            notifyDay = com.belrovia.network.request.notification.NotifyDay(
                getReminderYesOrNo(reminderDays[1]),
                getReminderYesOrNo(reminderDays[2]),
                getReminderYesOrNo(reminderDays[3]),
                getReminderYesOrNo(reminderDays[4]),
                getReminderYesOrNo(reminderDays[5]),
                getReminderYesOrNo(reminderDays[6]),
                getReminderYesOrNo(reminderDays[0])
            )
        } else {
            // Turning reminders off sends "no" for all seven days and "N/A" as the time, the value
            // handleGetNotificationSuccess reads back as no reminder.
            notifyDay = com.belrovia.network.request.notification.NotifyDay(REMINDER_NO,REMINDER_NO,REMINDER_NO,REMINDER_NO,REMINDER_NO,REMINDER_NO,REMINDER_NO)
            notifyTime = "N/A"
        }

        return NotificationRequest(notifyTime, notifyDay)
    }

    /**
     * Only hour and minute survive formatting, so a load-then-save round trip keeps the time of
     * day and drops the date.
     */
    private fun getNotifyTimeInServerFormat(timeInMillis: Long?): String {
        val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
        calendar.timeInMillis = timeInMillis!!
        return timeFormat.format(calendar.time)
    }

    override fun onDayClicked(position: Int) {
        // position uses the Sunday-at-0 index; the flag is toggled and reminderCount recomputed
        // before the view redraws, so the UI sees the new count.
        alarm.reminderDays[position] = !alarm.reminderDays[position]
        alarm.reminderCount = alarm.getReminderCount()
        view.updateReminderUI(alarm)
    }

    override fun setTime(timeInMillis: Long) {
        // Only stores the time; nothing is saved or sent until onButtonClick.
        alarm.reminderTimeInMillis = timeInMillis
    }

    override fun onButtonClick(isReminder: Boolean) {
        if (isReminder) {
            // Both a time and at least one day are required; the view's alarm is set and
            // preferences saved before the post, and navigation happens right away without waiting
            // for the network result. The time is checked first, so with neither set only the time
            // error shows.
            if ((alarm.reminderTimeInMillis != null) && (alarm.getReminderCount() > 0)) {
                view.initAlarm(alarm)
                saveNotificationToPreference()
                postReminders(isReminder)
                if (isEdit) {
                    view.finishScreen()
                } else {
                    view.launchNextScreen()
                }
            } else {
                if (alarm.reminderTimeInMillis == null) {
                    view.showError(context.getString(R.string.reminder_time_empty))
                } else if (alarm.getReminderCount() == 0) {
                    view.showError(context.resources.getString(R.string.select_days_empty))
                }
            }
        } else {
            // Turning reminders off: in edit mode the view cancels the existing alarm before
            // posting and closing; in first-time setup it only posts and moves on. Neither path
            // saves preferences.
            if (isEdit) {
                view.cancelAlarm()
                postReminders(isReminder)
                view.finishScreen()
            } else {
                postReminders(isReminder)
                view.launchNextScreen()
            }
        }
    }

    /**
     * Produces the same lowercase strings that setupTimeAndDays compares against when settings are
     * loaded back.
     */
    private fun getReminderYesOrNo(isReminder: Boolean): String {
        return if (isReminder) REMINDER_YES else REMINDER_NO
    }

}
