package com.belrovia.ui.workoutloading.presenter

import com.belrovia.network.request.TodayWorkoutRequest
import com.belrovia.ui.workoutloading.DownloadWorkoutView

/**
 * Only getSoundLibraryList receives the view directly; every other request takes just a request object
 * or an id string.
 */
interface DownloadWorkoutPresenter {
    fun getTodaysWorkout(todayWorkoutRequest: TodayWorkoutRequest)
    fun getTodaysFreeWorkout(todayWorkoutRequest: TodayWorkoutRequest)
    fun getWorkoutPreviewId(id: String)
    fun getSpecificJsonContent(id: String)
    fun getSoundLibraryList(downloadWorkoutView: DownloadWorkoutView)
    fun getTextLibraryList()
    fun clear()

}
