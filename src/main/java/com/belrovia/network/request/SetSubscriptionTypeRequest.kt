/*
 * Wraps a single nullable plan type string, which may be left null.
 */
package com.belrovia.network.request

data class SetSubscriptionTypeRequest(
    var plan_type: String?
)
