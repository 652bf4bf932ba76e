package com.belrovia.utils

import com.belrovia.Power20Application

class AndroidUtils {
    companion object {
        /**
         * The literal 32 must match the one written in saveCurrentAppVersion, or every launch
         * reports a change.
         */
        fun isAppVersionChanged(): Boolean {
            // prefs!! throws if the preferences have not been set up yet.
            return 32 != Power20Application.prefs!!.appVersion
        }


        fun saveCurrentAppVersion() {
            Power20Application.prefs!!.appVersion = 32
        }
    }

}
