/*
 * Holds nullable profile fields; only id has a default, null, so every other argument must be
 * passed.
 */
package com.belrovia.network.request

data class ProfileCreateRequest(
    var id: String? = null,
    var icon: String?,
    var name: String?,
    var is_parent: Boolean?,
    var gender: String?,
    var age: Int?,
    var can_jog: Boolean?,
    var pushups: String?,
    var walk: String?,
    var is_active: Boolean?
)
