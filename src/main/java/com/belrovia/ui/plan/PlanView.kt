/*
 * Contract for a plan screen: workout download, messages and progress display.
 */
package com.belrovia.ui.plan

interface PlanView {
    fun launchDownloadWorkout()
    fun showMessage(message: String)
    fun showProgress()
    fun hideProgress()
}
