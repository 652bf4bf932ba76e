/*
 * Describes a role by name, id and an integer priority.
 */
package com.belrovia.network.response.user

data class UserRole(
    val name: String,
    val id: String,
    val priority: Int
)
