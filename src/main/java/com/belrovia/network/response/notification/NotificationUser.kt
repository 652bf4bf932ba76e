/*
 * Pairs a notify_time string with a NotifyDay holding per-weekday values.
 */
package com.belrovia.network.response.notification

data class NotificationUser(
    var notify_time: String,
    var notify_day: NotifyDay
)
