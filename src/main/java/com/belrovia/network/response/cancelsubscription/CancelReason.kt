/*
 * Holds one cancellation reason, an identifier paired with its text.
 */
package com.belrovia.network.response.cancelsubscription

data class CancelReason(
    val id: String,
    val reasons: String
)
