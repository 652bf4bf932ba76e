/*
 * Schedules one exact wake-up alarm for the next enabled reminder day, and when it fires, posts a
 * reminder notification that opens the splash screen and arms the following day. setReminderAlarm
 * cancels any earlier alarm, picks the time with getTimeForNextAlarm and getStartIndexFromTime,
 * and writes that time back into the Alarm it is given. setReminderAlarm and cancelReminderAlarm
 * build the same broadcast PendingIntent with request code NOTIFICATION_ID, so a cancel matches
 * what a set registered. onReceive reads the saved alarm from the app prefs, notifies, then calls
 * setReminderAlarm again, so the reminders keep going.
 */
package com.belrovia.ui.reminders.receiver

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.reminders.model.Alarm
import com.belrovia.ui.splash.SplashActivity

import java.util.Calendar
import java.util.concurrent.TimeUnit

class AlarmReceiver : BroadcastReceiver() {
    companion object {
        const val CHANNEL_ID = "Prenatal"
        const val NOTIFICATION_ID = 10

        fun setReminderAlarm(context: Context?, alarm: Alarm) {
            // Clears the alarm registered under the same broadcast identity, so at most one
            // reminder alarm is pending after this call.
            cancelReminderAlarm(context)
            val alarmTime = getTimeForNextAlarm(alarm)
            // Stores the chosen time back on the passed Alarm, so the next search starts from it
            // rather than from the older time.
            alarm.reminderTimeInMillis = alarmTime.timeInMillis
            val intent = Intent(context, AlarmReceiver::class.java)
            val pendingIntent = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE)
            else{
                PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            // Needs a non-null context, because a null one reaches this cast as null.
            val alarmManager: AlarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.timeInMillis, pendingIntent)
        }

        // Steps forward one day at a time, for at most a week, until an enabled reminder day lies in the future.
        private fun getTimeForNextAlarm(alarm: Alarm): Calendar{
            // reminderTimeInMillis must already be set, or the !! throws.
            val latestAlarmTime = Calendar.getInstance().apply {
                timeInMillis = alarm.reminderTimeInMillis!!
            }
            val currentTime = System.currentTimeMillis()
            // A saved time a day or more old, e.g. the first reminder's, is first moved to the last
            // day before now at the same time of day, so the week searched below starts there.
            while (latestAlarmTime.timeInMillis + TimeUnit.DAYS.toMillis(1) <= currentTime) latestAlarmTime.add(Calendar.DAY_OF_MONTH, 1)
            // Example: a saved time of Monday 08:00, checked Monday 09:00 with only Wednesday
            // enabled, gives index 1. Step 0 (Monday) is off, so the time moves to Tuesday. Step 1
            // (Tuesday) is off, so it moves to Wednesday. At step 2, Wednesday is on and 08:00
            // Wednesday is in the future, so Wednesday 08:00 is returned.
            val startIndex = getStartIndexFromTime(latestAlarmTime)
            // Read as a Sunday-first week, indexed 0 to 6 modulo 7, so it needs at least seven
            // entries.
            val reminderDays = alarm.reminderDays
            var todayAllowed = false
            var i = 0
            do {
                // The index and the calendar move forward together, so the index always names the
                // weekday that latestAlarmTime is on.
                if(reminderDays[(startIndex + i++)%7]) {
                    // An enabled day still counts as missed when its time today has already
                    // passed.
                    if(latestAlarmTime.timeInMillis > currentTime) {
                        todayAllowed = true
                    }
                }
                if(todayAllowed.not()) latestAlarmTime.add(Calendar.DAY_OF_MONTH, 1)
            }while (todayAllowed.not() && i < 7)
            // If no day qualifies within seven steps, for example when no day is enabled, the time
            // returned is exactly seven days after the start.
            return latestAlarmTime
        }

       /**
        * Maps the calendar weekday to a reminderDays index, with Sunday as 0 and Saturday as 6.
        */
       private fun getStartIndexFromTime(time: Calendar): Int{
            return when(time.get(Calendar.DAY_OF_WEEK)){
                Calendar.MONDAY -> 1
                Calendar.TUESDAY -> 2
                Calendar.WEDNESDAY -> 3
                Calendar.THURSDAY -> 4
                Calendar.FRIDAY -> 5
                Calendar.SATURDAY -> 6
                Calendar.SUNDAY -> 0
                else -> 0
            }
        }

        fun cancelReminderAlarm(context: Context?) {
            // Must stay identical to the intent and request code in setReminderAlarm, or
            // AlarmManager will not match it and the cancel does nothing.
            val intent = Intent(context, AlarmReceiver::class.java)
            val pendingIntent = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE)
            else{
                PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            val alarmManager: AlarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
        }
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val splashIntent =  Intent(context, SplashActivity::class.java)
        // CLEAR_TOP reuses an existing SplashActivity in the task instead of stacking a new one on
        // top of it.
        splashIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            PendingIntent.getActivity(context, NOTIFICATION_ID, splashIntent, PendingIntent.FLAG_IMMUTABLE)
        else
            PendingIntent.getActivity(context, NOTIFICATION_ID, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Channels exist only from Android O onward. Creating one that already exists with the
        // same id does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val mNotificationChannel = NotificationChannel(CHANNEL_ID, "Power20", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(mNotificationChannel)
        }

        // prefs must be initialized before this broadcast arrives, or the !! throws.
        val alarm = Power20Application.prefs!!.getAlarmNotification()
        val  contentView =  RemoteViews(context!!.packageName , R.layout.custom_notification)
        contentView.setTextViewText(R.id.notification_title , "Do a Power 20 Full Body Workout today to reach your goal of ${alarm?.getReminderCount()} days a week.")

        val builder = NotificationCompat.Builder(context)
        builder
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setCustomContentView(contentView)
            .setVibrate(longArrayOf(1000, 500, 1000, 500, 1000, 500))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setChannelId(CHANNEL_ID)

        // The fixed id replaces the previous reminder notification instead of adding another one.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
        // The exact alarm fires once, so the next enabled day is armed from the stored alarm.
        alarm?.let { setReminderAlarm(context, it) }
    }
}
