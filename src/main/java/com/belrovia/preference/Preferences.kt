/*
 * Persists session, user, profile, subscription and workout state in one private SharedPreferences
 * file. Each value is a Kotlin property whose getter reads a key with a default and whose setter
 * writes that key with apply(). The user, a workout completion and an alarm are stored as Gson
 * JSON strings. Their object setters serialize into a string property, and their object getters
 * parse it back, treating an empty string as nothing stored. clear() wipes the whole file but
 * carries the instruction setting across. Profile fields come in a saved set and a parallel TEMP
 * set, each under its own keys.
 */
package com.belrovia.preference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrovia.network.response.user.User
import com.belrovia.network.response.workoutcompletion.WorkoutCompletionResponse
import com.belrovia.ui.reminders.model.Alarm
import unnamed.PreferenceStrings

class Preferences(context: Context) {

    /**
     * One file, opened in MODE_PRIVATE under PreferenceStrings.prefName, backs every property
     * below. Each setter opens its own editor and commits with apply(), which updates the
     * in-memory map at once and writes to disk in the background, so a getter called right after a
     * setter already sees the new value.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PreferenceStrings.prefName, Context.MODE_PRIVATE)

    /**
     * Defaults to null when never set, unlike applicationId and the JSON-backed strings, which
     * default to "". getAuthToken turns this null into "".
     */
    var accessToken: String?
        get() = prefs.getString(PreferenceStrings.ACCESS_TOKEN, null)
        set(value) {
            prefs.edit().putString(PreferenceStrings.ACCESS_TOKEN, value).apply()
        }

    var applicationId: String?
        get() = prefs.getString(PreferenceStrings.APPLICATION_ID, "")
        set(value) {
            prefs.edit().putString(PreferenceStrings.APPLICATION_ID, value).apply()
        }

    var userId: String?
        get() = prefs.getString(PreferenceStrings.USER_ID, null)
        set(value) {
            prefs.edit().putString(PreferenceStrings.USER_ID, value).apply()
        }

    var isLoggedIn: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_LOGGED_IN, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_LOGGED_IN, value).apply()
        }

    var isAdminUser: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_ADMIN_USER, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_ADMIN_USER, value).apply()
        }

    var isOnboarded: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_ONBOARDED, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_ONBOARDED, value).apply()
        }

    /**
     * Holds the User as Gson JSON written by setUser, and reads as "" when absent, which
     * getUserEmail checks before parsing.
     */
    var user: String?
        get() = prefs.getString(PreferenceStrings.USER, "")
        set(value) {
            prefs.edit().putString(PreferenceStrings.USER, value).apply()
        }

    var workoutCompletion: String?
        get() = prefs.getString(PreferenceStrings.WORKOUT_COMPLETION, "")
        set(value) {
            prefs.edit().putString(PreferenceStrings.WORKOUT_COMPLETION, value).apply()
        }

    var isVoice: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_VOICE_ENABLED, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_VOICE_ENABLED, value).apply()
        }

    var isInstructionEnabled: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_INSTRUCTION_ENABLED, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_INSTRUCTION_ENABLED, value).apply()
        }

    var workid: String?
        get() = prefs.getString(PreferenceStrings.workid, "")
        set(value) {
            prefs.edit().putString(PreferenceStrings.workid, value).apply()
        }

    var reviewCount: Int
        get() = prefs.getInt(PreferenceStrings.REVIEW_COUNT, 0)
        set(value) {
            prefs.edit().putInt(PreferenceStrings.REVIEW_COUNT, value).apply()
        }

    var appVersion: Int
        get() = prefs.getInt(PreferenceStrings.CURRENT_APP_VERSION, 0)
        set(value) {
            prefs.edit().putInt(PreferenceStrings.CURRENT_APP_VERSION, value).apply()
        }

    var hasPendingWorkout: Boolean
        get() = prefs.getBoolean(PreferenceStrings.HAS_PENDING_WORKOUT, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.HAS_PENDING_WORKOUT, value).apply()
        }

    /**
     * Holds the Alarm as JSON written by setNotificationAlarm. getAlarmNotification returns null
     * while this is null or "".
     */
    var alarmJson: String?
        get() = prefs.getString(PreferenceStrings.ALARM, "")
        set(value) {
            prefs.edit().putString(PreferenceStrings.ALARM, value).apply()
        }

    var s3Url: String?
        get() = prefs.getString(PreferenceStrings.S3Url, "")
        set(value) {
            prefs.edit().putString(PreferenceStrings.S3Url, value).apply()
        }

    var isDashboardAlarmTriggered: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_DASHBOARD_ALARM_SET, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_DASHBOARD_ALARM_SET, value).apply()
        }

    var isFreeUser: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_FREE_USER, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_FREE_USER, value).apply()
        }

    var isAlreadySubscribedUser: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_Already_Subscribed_USER, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_Already_Subscribed_USER, value).apply()
        }

    var isGenderChanged: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_Gender_Changed, false)
        set(value) {
            prefs.edit().putBoolean(PreferenceStrings.IS_Gender_Changed, value).apply()
        }

    /**
     * Serializes with an explicit TypeToken so Gson uses the declared User type, then stores the
     * result through the user property, so the string view and the object view share one key.
     */
    fun setUser(userObj: User) {
        val type = object : TypeToken<User>() {}.type
        user = Gson().toJson(userObj, type)
    }

    /**
     * The JvmName gives this function a distinct JVM name, because getUser() would otherwise clash
     * with the getter generated for the user property, which has the same name and no parameters.
     */
    @JvmName("getUserObject")
    fun getUser(): User {
        val type = object : TypeToken<User>() {}.type
        // Parses whatever the user property currently holds. getUserEmail checks for an empty
        // string before calling this.
        return Gson().fromJson(user, type)
    }

    /**
     * Returns "" when no user is stored, as before any login or after clear().
     */
    fun getUserEmail(): String? {
        return if (!user.isNullOrEmpty()) {
            getUser().email
        } else {
            ""
        }
    }


    /**
     * Returns the TEMP profile name, not profileName. Falls back to "" when that key was never
     * written or was wiped by clear().
     */
    fun getName(): String {
        try {
            if (profileNameTemp != null) {
                return profileNameTemp!!
            }
        } catch (exc: Exception) {

        }

        return ""
    }

    /**
     * Turns a missing token into "", so callers always get a non-null String, for example before
     * login or right after clear().
     */
    fun getAuthToken(): String {
        try {
            if (accessToken != null) {
                return accessToken!!
            }
        } catch (exc: Exception) {

        }

        return ""
    }

    fun setWorkoutCompletion(workoutCompletionResponse: WorkoutCompletionResponse) {
        val type = object : TypeToken<WorkoutCompletionResponse>() {}.type
        workoutCompletion = Gson().toJson(workoutCompletionResponse, type)
    }

    /**
     * Needs a distinct JVM name for the same reason as getUserObject: the workoutCompletion
     * property already generates a getWorkoutCompletion() getter.
     */
    @JvmName("getWorkoutCompletionObject")
    fun getWorkoutCompletion(): WorkoutCompletionResponse? {
        val type = object : TypeToken<WorkoutCompletionResponse>() {}.type
        // A key that was never set reads as "", and a stored null also fails this check, so both
        // cases return null without calling Gson.
        return if (!workoutCompletion.isNullOrEmpty()) {
            return Gson().fromJson(workoutCompletion, type)
        } else {
            return null
        }
    }

    fun setNotificationAlarm(alarm: Alarm) {
        val type = object : TypeToken<Alarm>() {}.type
        alarmJson = Gson().toJson(alarm, type)
    }

    fun getAlarmNotification(): Alarm? {
        val type = object : TypeToken<Alarm>() {}.type
        return if (!alarmJson.isNullOrEmpty()) {
            return Gson().fromJson(alarmJson, type)
        } else {
            return null
        }
    }

    // Wipes all preferences but keeps the instruction setting
    fun clear() {
        // The value must be read before the clear, because afterwards the getter would return its
        // default of false. Reading it first means a user who enabled instructions keeps them
        // enabled across clear().
        val instructionEnabled = isInstructionEnabled
        prefs.edit().clear().apply()
        isInstructionEnabled = instructionEnabled
    }

    var profileAvatar: String?
        get() = prefs.getString("PROFILE_AVATAR", null)
        set(value) {
            prefs.edit().putString("PROFILE_AVATAR", value).apply()
        }

    var profileName: String?
        get() = prefs.getString("PROFILE_NAME", null)
        set(value) {
            prefs.edit().putString("PROFILE_NAME", value).apply()
        }

    /**
     * getInt always returns an Int, so this property never yields null in practice: an unset key
     * reads as 0, and assigning null stores 0. The same holds for profileAgeTemp.
     */
    var profileAge: Int?
        get() = prefs.getInt("PROFILE_AGE", 0)
        set(value) {
            prefs.edit().putInt("PROFILE_AGE", value ?: 0).apply()
        }

    var profileGender: String?
        get() = prefs.getString("PROFILE_GENDER", null)
        set(value) {
            prefs.edit().putString("PROFILE_GENDER", value).apply()
        }

    /**
     * As with the Int? fields, assigning null stores false and reading never yields null. The same
     * holds for the other Boolean? profile fields.
     */
    var profileJog: Boolean?
        get() = prefs.getBoolean("PROFILE_JOG", false)
        set(value) {
            prefs.edit().putBoolean("PROFILE_JOG", value ?: false).apply()
        }

    var profilePushUp: String?
        get() = prefs.getString("PROFILE_PUSHUP", null)
        set(value) {
            prefs.edit().putString("PROFILE_PUSHUP", value).apply()
        }

    var profileId: String?
        get() = prefs.getString("PROFILE_ID", null)
        set(value) {
            prefs.edit().putString("PROFILE_ID", value).apply()
        }

    var profileisParent: Boolean?
        get() = prefs.getBoolean("PROFILE_IS_PARENT", false)
        set(value) {
            prefs.edit().putBoolean("PROFILE_IS_PARENT", value ?: false).apply()
        }

    /**
     * The TEMP fields use their own keys, so writing them leaves the saved profile fields
     * unchanged. getName reads profileNameTemp from this set.
     */
    var profileAvatarTemp: String?
        get() = prefs.getString("PROFILE_AVATAR_TEMP", null)
        set(value) {
            prefs.edit().putString("PROFILE_AVATAR_TEMP", value).apply()
        }

    var profileNameTemp: String?
        get() = prefs.getString("PROFILE_NAME_TEMP", null)
        set(value) {
            prefs.edit().putString("PROFILE_NAME_TEMP", value).apply()
        }

    var profileAgeTemp: Int?
        get() = prefs.getInt("PROFILE_AGE_TEMP", 0)
        set(value) {
            prefs.edit().putInt("PROFILE_AGE_TEMP", value ?: 0).apply()
        }

    var profileGenderTemp: String?
        get() = prefs.getString("PROFILE_GENDER_TEMP", null)
        set(value) {
            prefs.edit().putString("PROFILE_GENDER_TEMP", value).apply()
        }

    var profileJogTemp: Boolean?
        get() = prefs.getBoolean("PROFILE_JOG_TEMP", false)
        set(value) {
            prefs.edit().putBoolean("PROFILE_JOG_TEMP", value ?: false).apply()
        }

    var profilePushUpTemp: String?
        get() = prefs.getString("PROFILE_PUSHUP_TEMP", null)
        set(value) {
            prefs.edit().putString("PROFILE_PUSHUP_TEMP", value).apply()
        }

    var profileWalkTemp: String?
        get() = prefs.getString("PROFILE_WALK_TEMP", null)
        set(value) {
            prefs.edit().putString("PROFILE_WALK_TEMP", value).apply()
        }

    /**
     * Unlike the other string properties, an unset plan reads as "free", which is also what a read
     * returns after clear().
     */
    var planType: String?
        get() = prefs.getString("PLAN_TYPE", "free")
        set(value) {
            prefs.edit().putString("PLAN_TYPE", value).apply()
        }

    var pendingFailedSubscription: String?
        get() = prefs.getString("PENDING_SUBS", null)
        set(value) {
            prefs.edit().putString("PENDING_SUBS", value).apply()
        }

    var workoutstageId: String?
        get() = prefs.getString("Workout_stage_id_p", null)
        set(value) {
            prefs.edit().putString("Workout_stage_id_p", value).apply()
        }

    var isUserCount: Int
        get() = prefs.getInt("ISUSERCOUNT", 0)
        set(value) {
            prefs.edit().putInt("ISUSERCOUNT", value).apply()
        }

    var profileCount: Int
        get() = prefs.getInt("ISUSERCOUNT", 0)
        set(value) {
            prefs.edit().putInt("ISUSERCOUNT", value).apply()
        }

    /**
     * Reads as 0 until first written and again after clear(). Incrementing it means reading,
     * adding one and assigning the result back through the setter.
     */
    var workoutDownloadCount: Int
        get() = prefs.getInt("WORKOUTDOWNLOADCOUNT", 0)
        set(value) {
            prefs.edit().putInt("WORKOUTDOWNLOADCOUNT", value).apply()
        }
}
