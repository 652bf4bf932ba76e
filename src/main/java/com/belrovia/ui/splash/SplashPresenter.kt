/*
 * Contract for the splash presenter: one call that starts the version check.
 */
package com.belrovia.ui.splash

public interface SplashPresenter {
    fun getAppVersionCheck()
}
