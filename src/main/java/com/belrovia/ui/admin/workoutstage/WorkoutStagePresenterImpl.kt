/*
 * Runs the network calls behind the workout stage screen and reports their results to a
 * WorkoutStageView. Each call first checks connectivity, then shows progress and subscribes on the
 * IO scheduler with callbacks on the main thread. Each result hides the progress indicator before
 * it shows data or an alert. A successful logout clears preferences, deletes a local directory and
 * restarts at onboarding in a fresh task. clear() cancels whatever the latest CompositeDisposable
 * holds.
 */
package com.belrovia.ui.admin.workoutstage

import android.content.Context
import android.content.Intent

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.response.workout.WorkoutStagesResponse
import com.belrovia.ui.onboarding.OnboardingActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.apache.commons.io.FileUtils

class WorkoutStagePresenterImpl(
    private val workoutStageView: WorkoutStageView,
    private val context: Context
) : WorkoutStagePresenter {
    /**
     * Every call puts a new CompositeDisposable here, so clear() reaches only the subscription
     * started by the most recent call.
     */
    private var compositeDisposable: CompositeDisposable? = null
    override fun getWorkoutstageList() {
        // When offline, no request is made and no progress is shown; only the network_error alert
        // appears.
        if (NetworkUtils.isNetworkAvailable()) {
            workoutStageView.showProgress()
            val disposable = CompositeDisposable()
            compositeDisposable = disposable
            disposable.add(
                NetworkClient.getNetworkClient(context).getWorkoutStages()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(this::handleWorkoutSuccess, this::handleUserWorkoutError)
            )
        } else {
            workoutStageView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    private fun handleWorkoutSuccess(workoutStages: MutableList<WorkoutStagesResponse>) {
        workoutStageView.hideProgress()
        workoutStageView.updateList(workoutStages)
    }

    private fun handleUserWorkoutError(error: Throwable) {
        workoutStageView.hideProgress()
        // Progress is always hidden, but an alert appears only when ErrorParser returns a non-null
        // message.
        ErrorParser.getError(error)?.let { workoutStageView.showAlert(it) }
    }

    override fun logoutCall() {
        if (NetworkUtils.isNetworkAvailable()) {
            workoutStageView.showProgress()
            val disposable = CompositeDisposable()
            compositeDisposable = disposable
            disposable.add(
                NetworkClient.getNetworkClient(context).logout()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe({ handleSuccess() }) { error: Throwable ->
                        handleFail(
                            error.message
                        )
                    }
            )
        } else {
            workoutStageView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    private fun handleSuccess() {
        workoutStageView.hideProgress()
        // The order is: clear stored preferences, delete local files, then launch onboarding.
        Power20Application.prefs!!.clear()
        deleteMainFile()
        launchActivityAsNewTask(
            Intent(
                context,
                OnboardingActivity::class.java
            )
        )
    }

    private fun deleteMainFile() {
        // The path is relative to the app's private files directory; if it does not exist or is
        // not a directory, nothing is deleted.
        val file = File(context.filesDir, "Power20Prenatal/Main")
        if (file.isDirectory) {
            for (s in file.list()) {
                File(file, s).delete()
            }
            FileUtils.deleteDirectory(file)
        }
    }
    private fun handleFail(error: String?) {
        workoutStageView.hideProgress()
        // Unlike the stage list error path, this uses the raw exception message, so a null message
        // means no alert at all.
        error?.let { workoutStageView.showAlert(it) }
    }

    fun launchActivityAsNewTask(intent: Intent) {
        // NEW_TASK lets this start from a non-Activity context (the activity passes
        // applicationContext), and CLEAR_TASK removes the existing task so Back cannot return to
        // the admin screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }


    override fun clear() {
        // clear() cancels current subscriptions but leaves the container reusable; the next
        // request makes a new one anyway.
        compositeDisposable?.clear()
    }
}
