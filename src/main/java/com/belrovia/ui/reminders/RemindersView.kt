/*
 * Callbacks a reminders presenter uses to drive its screen: progress, errors, day-grid setup and
 * refresh, the yes/no state, alarm scheduling or cancelling, and navigation.
 */
package com.belrovia.ui.reminders

import com.belrovia.ui.reminders.model.Alarm

interface RemindersView {
    fun showProgress()

    fun hideProgress()

    fun showError(message: String)

    fun initDaysAdapter(alarm: Alarm)

    fun updateReminderUI(alarm: Alarm)

    fun initAlarm(alarm: Alarm)

    fun finishScreen()

    fun launchNextScreen()

    fun showReminderNoView()

    fun showReminderYesView(alarm: Alarm)

    fun cancelAlarm()

    fun showFinishingError(message: String)
}
