/*
 * Four fixed constructor fields plus a due date that is set afterwards.
 */
package com.belrovia.network.request

data class UserUpdateRequest(val first_name: String, val id: String, val is_active: Boolean, val onboard_stage: String) {
    /**
     * Reading before assignment throws; equals, hashCode and copy ignore it.
     */
    lateinit var stage_due_date: String
}
