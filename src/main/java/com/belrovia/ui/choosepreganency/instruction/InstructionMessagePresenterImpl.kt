/*
 * Sends a create-workout-stage request for the stored user and handles its result. On success it
 * saves the returned stage as the user's only stage, marks the user logged in and restarts at the
 * dashboard. On failure it hides progress and shows the parsed error. Requests run on the io
 * scheduler, report on the main thread, and are held in one CompositeDisposable that
 * clearDisposable empties.
 */
package com.belrovia.ui.choosepreganency.instruction

import android.content.Context
import android.content.Intent
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CreateWorkoutStageRequest
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.ui.dashboard.DashboardActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InstructionMessagePresenterImpl(
    val instructionMessageView: InstructionMessageView,
    val applicationContext: Context
) : InstructionMessagePresenter {

    override fun createWorkoutStage(stage: String, date: String) {
        val createWorkoutStageRequest = CreateWorkoutStageRequest(stage)
        // An empty date leaves dueDate unset, so the request carries only the stage.
        if (date.isNotEmpty()) {
            createWorkoutStageRequest.dueDate = date
        }
        // When offline, no request is made and only the network alert appears.
        if (NetworkUtils.isNetworkAvailable()) {
            instructionMessageView.showProgress()
            // Every request joins the one container, so clearDisposable reaches all of them.
            val userId = Power20Application.prefs?.userId
            // Without a stored user id, nothing is sent.
            if (userId != null) {
                compositeDisposable?.add(
                    NetworkClient
                        .getNetworkClient(applicationContext)
                        .createWorkoutStage(userId, createWorkoutStageRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { response -> handleUserWorkoutSuccess(response) },
                            { error -> handleUserWorkoutError(error) }
                        )
                )
            }
        } else {
            instructionMessageView.showAlert(applicationContext.resources.getString(R.string.network_error))
        }
    }

    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    internal fun handleUserWorkoutSuccess(workoutStages: WorkoutStages) {
        Power20Application.prefs!!.isLoggedIn = true
        Power20Application.prefs!!.workoutstageId = workoutStages.workout_stage_id
        val user = Power20Application.prefs!!.getUser()
        // Clearing before adding leaves exactly this one stage in the saved user's list.
        user.userWorkoutStage.clear()
        user.userWorkoutStage.add(workoutStages)
        Power20Application.prefs!!.setUser(user)
        // Progress is not hidden on this path; the new task opened here clears the current one.
        launchActivityAsNewTask(Intent(applicationContext, DashboardActivity::class.java))

    }

    internal fun handleUserWorkoutError(error: Throwable) {
        instructionMessageView.hideProgress()
        val errorMessage = ErrorParser.getError(error)
        // A null parsed message only hides progress, without any alert.
        if (errorMessage != null) {
            instructionMessageView.showAlert(errorMessage)
        }
    }

    fun launchActivityAsNewTask(intent: Intent) {
        // NEW_TASK lets the start come from an application context rather than an activity, and
        // CLEAR_TASK removes the existing back stack so back does not return to this flow.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        applicationContext.startActivity(intent)
    }

    fun clearDisposable() {
        // clear disposes every held request but keeps the container usable for later calls.
        compositeDisposable?.clear()
    }
}
