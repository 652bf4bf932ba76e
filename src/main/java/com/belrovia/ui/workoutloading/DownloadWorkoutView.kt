/*
 * Callbacks through which DownloadWorkout receives the zip URLs to fetch, progress steps,
 * completion, and the error and alert cases.
 */
package com.belrovia.ui.workoutloading

import java.util.ArrayList

interface DownloadWorkoutView {
    fun onFilesDownloadComplete()
    fun onStartDownloadImage(zipUrl:String,audioZipUrl:String)
    fun onProgressUpdate()
    fun onAPIError()
    fun onMasterMismatch()
    fun onshowNetworkError()
    fun showAlertDialogueWithList(list: ArrayList<String>, heading: String)
    fun onShowInternetError(message:String)
}
