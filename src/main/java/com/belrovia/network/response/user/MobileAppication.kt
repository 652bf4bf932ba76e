/*
 * Holds one read-only, non-null mobile_application_id string and nothing more.
 */
package com.belrovia.network.response.user

data class MobileAppication(
    val mobile_application_id: String
)
