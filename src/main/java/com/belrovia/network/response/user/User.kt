/*
 * Holds one user's account, subscription, role and workout-stage data as a value object.
 */
package com.belrovia.network.response.user

import com.belrovia.network.request.ProfileDetail

/**
 * Only first_name and userWorkoutStage can change after construction, while plan_type and profile
 * may be null.
 */
data class User(
    val id: String,
    var first_name: String,
    val email: String,
    val is_active: Boolean,
    val user_type: String,
    val subscription_end_date: String,
    val subscribe_email_updates: Boolean,
    val subscription_start_date: String,
    val subscription_type: String,
    val plan_type: String?,
    val userMobileApplications: List<MobileAppication>,
    var userWorkoutStage: MutableList<WorkoutStages>,
    val user_role: UserRole,
    val profile: List<ProfileDetail>?
)
