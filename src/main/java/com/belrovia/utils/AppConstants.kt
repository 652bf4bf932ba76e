/*
 * Keeps the app's shared string and integer constants in one companion object, read as
 * compile-time values without creating an instance. The groups cover SimpleDateFormat patterns,
 * keys for intent extras and preferences, screen tags, analytics and subscription labels, help and
 * policy links, social account types and dialog arguments. Callers compare or look up by value, so
 * changing a value breaks any reader, or any stored data, that still holds the old string.
 */
package com.belrovia.utils

class AppConstants {
    companion object {

        /**
         * Each pattern in this group is a SimpleDateFormat pattern. DateUtil.convertDate takes two
         * of them: from SERVER_DATE_FORMAT to UI_DATE_FORMAT, 2021-03-05T10:00:00.000 becomes
         * March 05, 2021 under an English locale.
         */
        const val UI_DATE_FORMAT = "MMMM dd, yyyy"

        const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS"
        const val SERVER_TIME_FORMAT = "HH:mm"
        /**
         * Lowercase hh is the 1 to 12 hour and a adds the AM/PM marker, so 13:05 formats as 01:05
         * PM.
         */
        const val TIME_FORMAT_12_HOURS = "hh:mm a"

        const val SERVER_REQUEST_DF = "yyyy-MM-dd"

        /**
         * The value includes a trailing space, so text built with it is one character longer than
         * the dash alone.
         */
        const val NONE = "- "

        const val SUBSCRIPTION_TYPE_FREE = "free"

        const val PRIVACY_URL = "https://company.example/privacy-policy/"
        const val TERMS_URL = "https://company.example/terms/"
        const val MAILTO = "mailto:contact@app-mail.example"
        const val IAM_FROM = "IAM_FROM"


        const val SPLASH_SCREEN = "SPLASH_SCREEN"
        const val GOTO_WORKOUT = "GOTO_WORKOUT"
        const val LOGIN_SCREEN = "LOGIN_SCREEN"
        const val SWITCH_PROFILE_SCREEN = "SWITCH_PROFILE_SCREEN"
        const val ISBACKPRESSED = "ISBACKPRESSED"
        const val DASHBOARD_SCREEN = "DASHBOARD_SCREEN"
        const val WORKOUT_COMPLETION_SCREEN = "WORKOUT_COMPLETION_SCREEN"

        const val DEVICE_CONSTANT = "android"

        const val PROFILE_SETUP = "PROFILE_SETUP"

        const val USEREMAIL = "user_email"

        const val IS_SUBSCRIBED = "IS_SUBSCRIBED"
        const val IS_PROFILE_PENDING = "IS_PROFILE_PENDING"

        /**
         * The value PROFILE_EDIT_MODEL differs from the constant's name, so code that reads this
         * extra must use the constant rather than retype its name.
         */
        const val PROFILE_ID_TO_EDIT = "PROFILE_EDIT_MODEL"
        const val PROFILE_MODEL_TO_EDIT = "PROFILE_MODEL_TO_EDIT"
        const val PROFILE_EDIT = "PROFILE_EDIT"

        /**
         * Three distinct integers mark a request's state; LOADING is 0, so an int field that still
         * holds its zero default reads as loading.
         */
        const val SUCCESS = 1
        const val FAILED = 2
        const val LOADING = 0

        //Login Type
        const val LOGIN_TYPE = "LOGIN_TYPE"
        const val EMAIL_VERIFIED = "email_verified"

        //Work out
        const val WORKOUT = "workout"
        const val MESSAGE = "message"

        //WORKOUT SESSION TYPES
        const val WORKOUT_SESSION_STARTED = "Workout_session_started"
        const val WORKOUT_SESSION_COMPLETED = "Workout_session_completed"

        //Analytics
        const val PENDING = "Pending"
        const val REACHED = "Reached"
        const val FREE_USER_EXERCISE = "Free user exercise"
        const val PAID_USER_EXERCISE = "Paid user exercise"
        const val FREE_TRAIL_SIGN_UP = "Free trial sign up"
        const val MONTHLY_SUBSCRIBERS = "Monthly_Subscribers"
        const val HALF_YEARLY_SUBSCRIBERS = "Half_Yearly_Subscribers"
        const val YEARLY_SUBSCRIBERS = "Yearly_Subscribers"
        const val MONTHLY_SUBSCRIBERS_FAMILY = "Monthly_Subscribers_Family"
        const val HALF_YEARLY_SUBSCRIBERS_FAMILY = "Half_Yearly_Subscribers_Family"
        const val YEARLY_SUBSCRIBERS_FAMILY = "Yearly_Subscribers_Family"

        //Subscription
        const val WORKOUT_SESSION = "workout_session"
        const val SUBSCRIPTION = "subscription"
        const val PLAN_TYPE = "PLAN_TYPE"
        /**
         * MONTHLY/YEARLY and Monthly/Yearly differ only in the case of their values, so an exact
         * string comparison against one set never matches the other.
         */
        const val MONTHLY = "Monthly"
        const val YEARLY = "Yearly"
        const val Monthly = "monthly"
        const val Yearly = "yearly"
        const val halfyearly = "halfyearly"

        //Subscription contstants
        const val INACTIVE_USER = "User is inactive"

        //Telling for who the User attend power 20

        const val PREGNANT = "pregnant"
        const val BIRTH = "birth"
        const val CONCEIVE = "conceive"

        //Help Url

        const val PRENATAL_URL = "https://other-product.example/"
        const val BEGINNER_URL = "https://company.example/"
        const val PLAY_STORE_URL =
            "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en"

        const val REMINDER_SERVER_NA = "N/A"

        /**
         * The publish states are strings, not integers, so they must be compared with string
         * equality against string fields.
         */
        const val PUBLISHED = "2"
        const val READY_TO_PUBLISH = "1"
        const val DRAFT = "0"

        //PROFILE MIGRATION
        const val MIGRATION_LOGIN_TYPE = "MIGRATION_LOGIN_TYPE"
        const val MIGRATION_EMAIL = "MIGRATION_EMAIL"
        const val MIGRATION_FACEBOOK_USER_ID = "MIGRATION_FACEBOOK_USER_ID"

        // DIALOG FRAGMENT CONSTANTS
        const val DIALOG_LIST = "DIALOG_LIST"
        const val DIALOG_HEADER_TEXT = "DIALOG_HEADER_TEXT"
        const val DIALOG_NEGATIVE_TEXT = "DIALOG_NEGATIVE_TEXT"
        const val DIALOG_POSITIVE_TEXT = "DIALOG_POSITIVE_TEXT"

        //Social account Type
        const val FB = "facebook"
        const val IG = "instagram"
        const val INSTAGRAM_DETAILS = "INSTAGRAM_DETAILS"
        const val FB_DETAILS = "FB_DETAILS"
        const val URL = "url"
        const val ADMIN = "ADMIN"
        const val SUPER_ADMIN = "SUPER_ADMIN"

    }
}
