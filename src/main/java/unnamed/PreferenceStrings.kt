/*
 * Holds string constants in a companion object: the SharedPreferences file name and the keys under
 * which values are stored. PreferenceUtils opens its SharedPreferences with prefName, so that name
 * and these keys together locate stored values. Changing any string leaves data saved under the
 * old string unreachable, because lookups then go to a different file or key.
 */
package unnamed

class PreferenceStrings {

    companion object {

        /**
         * PreferenceUtils passes this to getSharedPreferences as the file name, so renaming it
         * opens a new, empty preference file on existing installs.
         */
        val prefName = "prenatal_pref"


        val ACCESS_TOKEN = "access_token"
        val APPLICATION_ID = "application_id"
        val USER_ID = "user_id"
        val IS_LOGGED_IN = "is_logged_in"
        val IS_VOICE_ENABLED = "is_voice_enabled"
        val IS_INSTRUCTION_ENABLED = "is_instruction_enabled"
        val IS_ONBOARDED = "is_onboarded"
        val USER = "user"
        val workid = "workid"
        /**
         * Declared const, so the string is inlined at compile time and usable in annotations,
         * unlike the plain val entries, which are read through the companion's getters.
         */
        const val WORKOUT_STAGE_ID = "Workout_stage_id_p"
        val lastSyncDate = "lastSyncDate"
        val IS_ADMIN_USER = "is_admin_user"
        val REVIEW_COUNT = "review_count"
        val CURRENT_APP_VERSION = "current_app_version"
        val HAS_PENDING_WORKOUT = "has_pending_workout"
        val WORKOUT_COMPLETION = "workout_completion"
        val ALARM = "alarm"
        val IS_DASHBOARD_ALARM_SET = "is_dashboard_alarm_set"
        const val PENDING_SUBS = "PENDING_SUBS"
        const val PLAN_TYPE = "PLAN_TYPE"


        const val PROFILE_ID = "PROFILE_ID"
        const val PROFILE_NAME: String = "PROFILE_NAME"
        const val PROFILE_AGE: String = "PROFILE_AGE"
        const val PROFILE_GENDER: String = "PROFILE_GENDER"
        const val PROFILE_AVATAR: String = "PROFILE_AVATAR"
        const val PROFILE_IS_PARENT: String = "PROFILE_IS_PARENT"
        const val PROFILE_WALK_TEMP: String = "PROFILE_WALK_TEMP"
        const val PROFILE_JOG_TEMP = "PROFILE_JOG_TEMP"
        const val PROFILE_PUSHUP_TEMP = "PROFILE_PUSHUP_TEMP"
        /**
         * Each _TEMP key is distinct from its counterpart without the suffix, so the two keys hold
         * separate values.
         */
        const val PROFILE_AVATAR_TEMP: String = "PROFILE_AVATAR_TEMP"
        const val PROFILE_GENDER_TEMP: String = "PROFILE_GENDER_TEMP"
        const val PROFILE_AGE_TEMP: String = "PROFILE_AGE_TEMP"
        const val PROFILE_NAME_TEMP: String = "PROFILE_NAME_TEMP"
        const val PROFILE_JOG: String = "PROFILE_JOG"
        const val PROFILE_PUSHUP = "PROFILE_PUSHUP"

        const val PROFILECOUNT = "PROFILECOUNT"
        const val WORKOUTDOWNLOADCOUNT = "WORKOUTDOWNLOADCOUNT"
        const val ISUSERCOUNT = "ISUSERCOUNT"
        val IS_FREE_USER = "is_paid_user"
        val IS_Already_Subscribed_USER = "is_already_subscribed_user"
        val IS_Gender_Changed = "is_gender_changed"
        val S3Url = "S3Url"

        /**
         * These eight strings follow the pattern User_Icon_ plus a number from 1 to 8.
         */
        const val AVATAR1 = "User_Icon_1"
        const val AVATAR2 = "User_Icon_2"
        const val AVATAR3 = "User_Icon_3"
        const val AVATAR4 = "User_Icon_4"
        const val AVATAR5 = "User_Icon_5"
        const val AVATAR6 = "User_Icon_6"
        const val AVATAR7 = "User_Icon_7"
        const val AVATAR8 = "User_Icon_8"

    }
}
