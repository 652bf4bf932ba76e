/*
 * Declares the callbacks a dashboard screen exposes: progress and alerts, alarm setup, plan type
 * and subscription state, workout progress and weekly count, a pending-workout dialog, and
 * launching the plan or workout screens.
 */
package com.belrovia.ui.dashboard

import com.belrovia.network.response.BeginnerDashboardProgress
import com.belrovia.ui.reminders.model.Alarm

interface DashboardView {

    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun initAlarm(alarm: Alarm)
    fun getPlanType(planType: String?)
    fun getProgress(beginnerDashboardProgress: BeginnerDashboardProgress)
    fun pendingWorkoutDialog()
    fun unSubscribedUser()
    fun showWeeklyWorkoutCount(count: Int)
    fun launchPlan(isSubscribed: Boolean)
    fun launchGetWorkout()
    fun MakeOncreateVersionCheckCalled()
    fun subscribedUser()



}
