/*
 * Wraps a single mutable NotificationUser, held in the property user.
 */
package com.belrovia.network.response.notification

data class NotificationResponse(
    var user: NotificationUser
)
