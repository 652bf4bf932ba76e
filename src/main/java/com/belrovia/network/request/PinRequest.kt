package com.belrovia.network.request

/**
 * Pairs an email with an integer pin as one immutable value.
 */
data class PinRequest(
    val email: String,
    val pin: Int
)
