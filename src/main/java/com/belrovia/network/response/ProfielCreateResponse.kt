/*
 * Wraps at most one profile, which may be null, and both classes implement java.io.Serializable so
 * the whole response can be serialized.
 */
package com.belrovia.network.response

import java.io.Serializable

data class ProfielCreateResponse(var profile: Profile?):Serializable {

    /**
     * Property names keep snake_case so they match keys directly, and every field is a nullable
     * var, so callers must null-check each value; age is an Int, while pushups and walk are
     * Strings.
     */
    data class Profile(var id: String?,
                       var icon: String?,
                       var name: String?,
                       var is_parent: Boolean?,
                       var is_active: Boolean?,
                       var created_at: String?,
                       var updated_at: String?,
                       var gender: String?,
                       var age: Int?,
                       var can_jog: Boolean?,
                       var pushups: String?,
                       var walk: String?,
                       var user_id: String?):Serializable
    
}
