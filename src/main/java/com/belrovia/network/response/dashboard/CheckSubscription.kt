/*
 * Holds subscription check flags plus a plan type that may be null.
 */
package com.belrovia.network.response.dashboard

data class CheckSubscription(
    val status: Boolean,
    val already_subscribed: Boolean,
    val plan_type: String?
)
