/*
 * Pairs a notification time string with per-weekday settings held in NotifyDay.
 */
package com.belrovia.network.request.notification

data class NotificationRequest(
    var notify_time:String="",
    var notify_day:NotifyDay    )
