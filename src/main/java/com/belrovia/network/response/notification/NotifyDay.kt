/*
 * Holds one mutable, non-null String for each weekday from Monday through Sunday.
 */
package com.belrovia.network.response.notification

data class NotifyDay(
    var monday: String,
    var tuesday: String,
    var wednesday: String,
    var thursday: String,
    var friday: String,
    var saturday: String,
    var sunday: String
)
