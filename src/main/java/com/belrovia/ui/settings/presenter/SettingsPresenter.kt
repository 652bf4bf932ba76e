/*
 * Contract for starting logout and disposing its pending network subscription.
 */
package com.belrovia.ui.settings.presenter

interface SettingsPresenter {
    fun logout()
    fun clear()
}
