/*
 * Wraps a user's subscription type; the user and the type are both nullable.
 */
package com.belrovia.network.response

data class SetSubscriptionTypeResponse(var user: User?){
    data class User(var subscription_type: String?){}
}
