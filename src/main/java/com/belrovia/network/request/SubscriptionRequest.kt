/*
 * Pairs receipt data with a platform string; plan_type defaults to null when omitted.
 */
package com.belrovia.network.request

data class SubscriptionRequest(
    var subscription_receipt_data: SubscriptionReceiptData,
    var device_platform: String,
    var plan_type: String ?= null
)
