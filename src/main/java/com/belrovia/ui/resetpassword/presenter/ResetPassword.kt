/*
 * Presenter contract for submitting a password reset and dropping its pending work.
 */
package com.belrovia.ui.resetpassword.presenter

interface ResetPassword {
    fun reset(email: String, newPassword: String, confirmPassword: String)
    fun clear()
}
