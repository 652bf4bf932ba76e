/*
 * Posts a workout completion for an id through the network client and sends the results to the
 * view. The request runs on the IO scheduler and the handlers run on the main thread. On success,
 * the response is cached in app prefs, its history dates are grouped with DateHelper, and the
 * count, total and groups go to updateUI. On an error whose message contains a fixed text, the
 * cached response is replayed to the view; other error messages are shown as they are. clear
 * disposes the pending subscription so its handlers stop firing.
 */
package com.belrovia.ui.workoutcompletion.presenter

import android.content.Context

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.helper.DateHelper
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.WorkoutCompleteRequest
import com.belrovia.network.response.workoutcompletion.WorkoutCompletionResponse
import com.belrovia.ui.workoutcompletion.WorkoutCompletionView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

class WorkoutCompletionPresenterImpl(private val workoutView: WorkoutCompletionView,
                                     private  val context: Context
) : WorkoutCompletionPresenter {
    /**
     * This is null until the first post. Each post creates a new container, so clear reaches only
     * the latest request.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * This text is matched as a substring of the parsed error message.
     */
    private val WORKOUT_COMPLETION_ERROR_MESSAGE = "User workout not found"


    override fun postWorkoutCompletion(workoutId: String) {
        // When offline, no request is made and no progress is shown, only the network error text.
        if (NetworkUtils.isNetworkAvailable()) {
            workoutView.showProgress()
            val workoutCompleteRequest = WorkoutCompleteRequest(workoutId)
            compositeDisposable = CompositeDisposable()
            // subscribeOn puts the request on the IO pool wherever it appears in the chain, while
            // observeOn delivers both handlers on the main thread.
            compositeDisposable?.add(NetworkClient.getNetworkClient(context).postWorkoutCompletion(workoutCompleteRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ workoutResponse ->
                    this.handleSuccess(workoutResponse)
                }) { error ->
                    this.handleError(error)
                })
        } else {
            workoutView.showMessage(context.resources.getString(R.string.network_error))
        }

    }


    private fun handleSuccess(workoutCompletionResponse: WorkoutCompletionResponse?) {
        // Progress is hidden first, so a null response still clears it but updates nothing else.
        workoutView.hideProgress()
        if (workoutCompletionResponse != null) {
            // The response is cached here so handleError can replay it later; prefs!! throws if
            // prefs is null.
            Power20Application.prefs!!.setWorkoutCompletion(workoutCompletionResponse)
            val dateHelper = DateHelper()
            // An empty history skips grouping, and the view gets an empty list.
            if (!workoutCompletionResponse.wHistory.isEmpty()) {
                val workoutDates = dateHelper.groupSelectedDates(workoutCompletionResponse.wHistory)
                updateView(workoutCompletionResponse, workoutDates)
            } else updateView(workoutCompletionResponse, emptyList())
        }
    }

    private fun updateView(
        workoutCompletionResponse: WorkoutCompletionResponse,
        workoutList: List<Pair<String, List<Date>>>
    ) {
        // The response's outOf value becomes maxProgress.
        workoutView.updateUI(
            workoutCompletionResponse.workoutCount, workoutCompletionResponse.outOf,
            workoutList
        )
    }

    private fun handleError(error: Throwable) {
        workoutView.hideProgress()
        val errorMessage = ErrorParser.getError(error)
        // A null message only hides progress and shows nothing.
        errorMessage?.let {
            if (it.contains(WORKOUT_COMPLETION_ERROR_MESSAGE)) {
                // Fall back to the last stored completion data
                val workoutCompletionResponse=Power20Application.prefs!!.getWorkoutCompletion()
                // With nothing cached, the view keeps its current content.
                workoutCompletionResponse?.let {
                    val dateHelper = DateHelper()
                    if (!it.wHistory.isEmpty()) {
                        val workoutDates = dateHelper.groupSelectedDates(it.wHistory)
                        updateView(it, workoutDates) }
                    else updateView(it, emptyList())
                }
            } else {
                // Any other error message is shown to the user as it is.
                workoutView.showMessage(it)
            }
        }
    }

    override fun clear() {
        // Before the first post there is nothing to clear.
        if (compositeDisposable != null)
            compositeDisposable?.clear()
    }


}
