/*
 * Holds one string per weekday; each defaults to empty when omitted.
 */
package com.belrovia.network.request.notification

data class NotifyDay(
    var monday: String="",
    var tuesday: String="",
    var wednesday: String="",
    var thursday: String="",
    var friday: String="",
    var saturday: String="",
    var sunday: String=""
)
