/*
 * Re-arms the saved reminder alarm through AlarmReceiver whenever any broadcast reaches it,
 * whatever its action. It does nothing if the context or the stored alarm is null.
 */
package com.belrovia.ui.reminders.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.belrovia.Power20Application

class ServiceStarter : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val alarmNotification = Power20Application.prefs!!.getAlarmNotification()
        if (context != null && alarmNotification != null) {
            AlarmReceiver.setReminderAlarm(context, alarmNotification)
        }
    }

}
