package com.belrovia.common

import android.text.TextUtils
import android.util.Patterns

class Validations {
    companion object {
        /**
         * Checks whether the supplied email address is valid
         * @param email the email address to validate
         * @return true if `email` is a valid email address, otherwise false
         */
        fun isEmailValid(email: String): Boolean {
            return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }
}
