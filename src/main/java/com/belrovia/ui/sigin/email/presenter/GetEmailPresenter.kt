/*
 * Declares the sign-in email step's actions: Facebook or Instagram login, and verifying an email
 * alone or with an OTP.
 */
package com.belrovia.ui.sigin.email.presenter

import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest

interface GetEmailPresenter {

    fun socialLogin(socialLoginRequest: FacebookLoginRequest)

    fun verify(email: String,otp: String,isOnlyEmail:Boolean)

    fun instagramLogin(instaLoginRequest: InstaLoginRequest)

}
