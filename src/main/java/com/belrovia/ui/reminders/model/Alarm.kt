/*
 * Holds a reminder's settings, with one on/off flag per day in reminderDays.
 */
package com.belrovia.ui.reminders.model

data class Alarm (
    var reminderCount: Int? = null,
    var reminderTimeInMillis: Long? = null,
    var reminderDays: MutableList<Boolean> = mutableListOf()
){
    init {
        setDefaultReminder()
    }

    private fun setDefaultReminder() {
        // This runs after the constructor arguments are set, so it appends seven true flags to any
        // list that was passed in.
        for (i in 1..7) reminderDays.add(true)
    }

    // Number of days that are switched on
    @JvmName("getReminderCount_2")
    fun getReminderCount(): Int{
        var result = 0
        reminderDays.forEach { if (it) result++ }
        return result
    }
}
