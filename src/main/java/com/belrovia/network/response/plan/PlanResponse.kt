/*
 * Carries one mutable, non-null Boolean named status and nothing else.
 */
package com.belrovia.network.response.plan

data class PlanResponse(
    var status: Boolean
)
