/*
 * The actions the stage screen asks of its presenter: load stages, log out, and cancel requests.
 */
package com.belrovia.ui.admin.workoutstage

interface WorkoutStagePresenter {
    fun logoutCall()
    fun clear()
    fun getWorkoutstageList()
}
