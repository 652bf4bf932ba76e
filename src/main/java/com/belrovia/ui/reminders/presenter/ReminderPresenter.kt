/*
 * Actions the reminders screen sends to its presenter.
 */
package com.belrovia.ui.reminders.presenter

interface ReminderPresenter {
    fun onDayClicked(position: Int)
    fun onButtonClick(isRemind: Boolean)
    fun getReminders()
    fun postReminders(isRemind: Boolean)
    fun setTime(timeInMillis: Long)
}
