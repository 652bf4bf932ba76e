/*
 * Sign-up presenter contract: Facebook-based social login, or email sign-up with optional
 * migration fields.
 */
package com.belrovia.ui.sigup.presenter

import com.belrovia.network.request.FacebookLoginRequest

interface SignUpPresenter {

    fun socialLogin(socialLoginRequest: FacebookLoginRequest)

    fun signup(firstName: String, email: String, password: String, emailOptIn: Boolean, migrationloginType: String?, migrationfacebookuserId: String?)
}
