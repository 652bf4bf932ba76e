/*
 * Holds a nested response as Serializable data classes: users, each with profiles, each listing
 * workout stages; every field is a mutable var.
 */
package com.belrovia.network.response

import java.io.Serializable
import java.util.ArrayList

data class ProfileListResponse(
        var user: List<User>?
) : Serializable {
    data class User(
            var id: String?,
            var profile: List<Profile>?
    ) : Serializable {
        data class Profile(
                var id: String?,
                var icon: String?,
                var name: String?,
                var is_parent: Boolean?,
                var is_active: Boolean?,
                var created_at: String?,
                var gender:String?,
                var age:Int?,
                var user_id:String?,
                var userWorkoutStage:ArrayList<WorkoutStage>
        ): Serializable {
            data class WorkoutStage(
                    var id: String?,
                    var workout_stage_id: String,
                    var profile_id: String?
            ): Serializable
        }
    }
}
