/*
 * Checks connectivity through NetworkUtil using Power20Application.sThis; the !! throws if that
 * field is still null.
 */
package com.belrovia.common

import com.belrovia.Power20Application
import com.belrovia.core.util.NetworkUtil

class NetworkUtils {
    companion object {
        fun isNetworkAvailable(): Boolean {
            return NetworkUtil.isNetworkAvailable(Power20Application.sThis!!)
        }
    }
}
