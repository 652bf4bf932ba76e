/*
 * Carries nine values, each nullable and mutable, so any may be left unset.
 */
package com.belrovia.network.request

data class ProfileDetail (
    var id: String?,
    var icon: String?,
    var name: String?,
    var is_parent: Boolean?,
    var is_active: Boolean?,
    var created_at: String?,
    var gender: String?,
    var age: Int?,
    var user_id: String?
)
