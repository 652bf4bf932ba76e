/*
 * Contract for the sign-in presenter: fetch Instagram user details by token, Instagram or Facebook
 * social login, and email login.
 */
package com.belrovia.ui.sigin.presenter

import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest

interface LoginPresenter {
    fun getUserData(token: String)
    fun instagramLogin(instaLoginRequest: InstaLoginRequest)
    fun socialLogin(socialLoginRequest: FacebookLoginRequest)
    fun login(email: String, password: String)
}
