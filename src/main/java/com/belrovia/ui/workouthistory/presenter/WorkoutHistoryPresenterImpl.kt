/*
 * Fetches workout history and drives a WorkoutHistoryView with the result. getWorkoutHistory
 * checks connectivity, shows progress and subscribes to the network call, keeping the subscription
 * in compositeDisposable. Results come back on the main thread to handleSuccess or handleError,
 * and each hides progress before updating the view. clear disposes the subscriptions still held.
 */
package com.belrovia.ui.workouthistory.presenter

import android.content.Context
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.helper.DateHelper
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.response.workouthistory.WorkoutHistoryResponse
import com.belrovia.ui.workouthistory.WorkoutHistoryView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WorkoutHistoryPresenterImpl (
    private val view: WorkoutHistoryView,
    private val context: Context
) :WorkoutHistoryPresenter{


    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun getWorkoutHistory() {
        if (NetworkUtils.isNetworkAvailable()) {
            view.showProgress()
            compositeDisposable!!.add(NetworkClient.getNetworkClient(context).getWorkoutHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        handleSuccess(it)
                  },{
                        handleError(it)
                  })
            )

        } else {
            // With no network, no request is made and the view only gets the network_error string.
            view.hideProgress()
            val message = context.getString(R.string.network_error)
            view.showError(message)
        }
    }

    fun handleSuccess(workoutHistoryResponse: WorkoutHistoryResponse?) {
        val dateHelper = DateHelper()
        // A null or empty history still feeds the view, using the list from getCurrentCalendar, so
        // the screen gets rows to show.
        if (workoutHistoryResponse == null || workoutHistoryResponse.wHistory.isEmpty()) {
            view.hideProgress()
            view.updateUI(dateHelper.getCurrentCalendar())
        } else {
            val groupedList = dateHelper.groupSelectedDates(workoutHistoryResponse.wHistory)
            view.hideProgress()
            view.updateUI(groupedList)
        }
    }

    fun handleError(throwable: Throwable) {
        val errorMessage = ErrorParser.getError(throwable)
        // Progress is hidden first so the list is visible behind the error alert, which shows
        // only when ErrorParser yields a message.
        view.hideProgress()
        errorMessage?.let { view.showError(it) }
    }

    override fun clear() {
        compositeDisposable?.clear()
    }
}
