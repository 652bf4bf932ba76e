/*
 * Bundles an access token, user, reset_pin and credentials; only status and message accept null.
 */
package com.belrovia.network.response.user

data class SocialLoginResponse(
    val accessToken: AccessToken,
    val user: User,
    val reset_pin: String,
    var status: Boolean?,
    var message: String?,
    var credentials: CredentialSocial
){
    /**
     * Nested credentials, where email and facebook_user_id may be null and the other fields may
     * not.
     */
    data class CredentialSocial(
        var email:String?,
        var facebook_user_id:String?,
        var first_name:String,
        var login_type:String,
        var is_email_verified:Boolean
    )


}
