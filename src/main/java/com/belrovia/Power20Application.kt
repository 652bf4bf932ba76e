/*
 * Initializes the Facebook SDK, ThreeTen time zones, preferences and Firebase Analytics when the
 * process starts. It then exposes the instance and its preferences through companion statics,
 * which stay null until onCreate runs.
 */
package com.belrovia

import androidx.multidex.MultiDexApplication
import com.facebook.FacebookSdk
import com.jakewharton.threetenabp.AndroidThreeTen
import com.google.firebase.analytics.FirebaseAnalytics
import com.belrovia.preference.Preferences

class Power20Application : MultiDexApplication() {
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(applicationContext)
        AndroidThreeTen.init(this)
        // Set before sThis, so code that reaches the instance through sThis finds prefs already
        // assigned.
        prefs = Preferences(applicationContext)
        sThis = this
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Reads the companion prefs on first access and keeps it; prefs!! throws if onCreate has not
     * run yet.
     */
    val preference: Preferences by lazy {
        prefs!!
    }

    fun getThis(): Power20Application? {
        return sThis
    }

    companion object {
        @JvmStatic
        fun sThis(): Power20Application? {
            return sThis
        }

        var sThis: Power20Application? = null
        var prefs: Preferences? = null
    }
}
