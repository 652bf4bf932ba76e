/*
 * Holds one app version-check record read from JSON, with separate version strings and
 * force-update flags for Android and iOS.
 */
package com.belrovia.network.response

import com.google.gson.annotations.SerializedName

data class AppVersionCheck(
    @SerializedName("id")
    val id: String,
    @SerializedName("android_version")
    val androidVersion: String,
    @SerializedName("ios_version")
    val iosVersion: String,
    @SerializedName("is_android_force_update")
    val isAndroidForceUpdate: Boolean,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("is_ios_force_update")
    val isIosForceUpdate: Boolean,
    @SerializedName("application_name")
    val applicationName: String
)
