/*
 * Wraps one CheckSubscription under a response field, adding nothing else.
 */
package com.belrovia.network.response.dashboard

data class CheckSubscriptionResponse(
    val response: CheckSubscription
)
