/*
 * Instagram client settings; BASE_URL comes from system property belrovia.instagram.url when set.
 */
package com.belrovia.ui.socialutils

object InstagramHelperConstants {
    val BASE_URL: String = System.getProperty("belrovia.instagram.url", "https://api.instagram.com/")
    const val CLIENT_ID = "belrovia-android"
    const val REDIRECT_URI = "https://company.example/instagram/auth"
}
