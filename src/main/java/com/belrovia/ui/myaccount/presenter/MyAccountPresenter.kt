/*
 * Declares the profile, workout-stage and name-update actions the account screen requests.
 */
package com.belrovia.ui.myaccount.presenter

interface MyAccountPresenter {
    fun getUserProfile()
    fun createWorkoutStage(stage: String, date: String)
    fun updateUserName(name:String,stage:String,date:String)

}
