/*
 * Callbacks from the presenter: update on a version result, checkLogin on failure.
 */
package com.belrovia.ui.splash

import com.belrovia.network.response.AppVersionCheck

public interface SplashView {
    fun checkLogin()
    fun update(appVersionCheck: AppVersionCheck)
}
