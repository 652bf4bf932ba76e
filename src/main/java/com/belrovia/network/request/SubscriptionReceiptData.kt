package com.belrovia.network.request

/* Payment  request */
data class SubscriptionReceiptData(
    var packageName: String,
    var productId: String,
    var purchaseToken: String,
    var subscriptionType: String
)
