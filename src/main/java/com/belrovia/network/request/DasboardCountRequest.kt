/*
 * Groups three date strings as mutable properties, with snake_case names kept as written.
 */
package com.belrovia.network.request

data class DasboardCountRequest(
    var workout_date: String,
    var workout_start_date: String,
    var workout_end_date: String
)
