package com.belrovia.utils

import com.belrovia.BuildConfig
import com.belrovia.Power20Application

class AndroidUtils {
    companion object {
        /**
         * True when the stored version differs from BuildConfig.VERSION_CODE, the value
         * saveCurrentAppVersion writes.
         */
        fun isAppVersionChanged(): Boolean {
            // prefs!! throws if the preferences have not been set up yet.
            return BuildConfig.VERSION_CODE != Power20Application.prefs!!.appVersion
        }


        fun saveCurrentAppVersion() {
            Power20Application.prefs!!.appVersion = BuildConfig.VERSION_CODE
        }
    }

}
