/*
 * Holds one purchase's details, with every field kept as a string.
 */
package com.belrovia.ui.plan.billing

data class PurchaseResponse(
    val packageName: String,
    val orderId: String,
    val productId: String,
    val developerPayload: String,
    val purchaseTime: String,
    val purchaseState: String,
    val purchaseToken: String
)
