/*
 * Carries one cancellation reason id as a mutable string.
 */
package com.belrovia.network.request

data class CancelReasonRequest(var reasonId: String)
