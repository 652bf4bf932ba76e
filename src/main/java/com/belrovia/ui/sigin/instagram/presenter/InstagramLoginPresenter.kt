/*
 * Two-step Instagram sign-in: fetch the profile for a token, then log in.
 */
package com.belrovia.ui.sigin.instagram.presenter

import com.belrovia.network.request.InstaLoginRequest

interface InstagramLoginPresenter {

    fun getUserData(token: String)

    fun instagramLogin(instaLoginRequest: InstaLoginRequest)
}
