/*
 * Runs the workout list and update requests for the view. Each request first checks the network;
 * if there is none, it only shows an alert. Otherwise it turns the view's progress on, makes the
 * call on an io thread and handles the result on the main thread. Every handler hides progress
 * first, then either delivers the page, asks the view to reload after an update, or shows the
 * parsed error. compositeDisposable is replaced on each call, so it holds only the latest
 * subscription.
 */
package com.belrovia.ui.admin.workoutlist

import android.content.Context

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.request.workout.WorkoutstageRequest
import com.belrovia.network.response.workout.WorkoutsListResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AdminWorkoutListPresenterImpl constructor(private val adminWorkoutListView: AdminWorkoutListView, private val context: Context) : AdminWorkoutListPresenter {
    private var compositeDisposable: CompositeDisposable? = null

    override fun callWorkoutList(workoutRequest: WorkoutstageRequest, pagecount: Int,searchValue:String) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The page number is written into the caller's request object, which the activity
            // builds new for each call.
            workoutRequest.pageNo = pagecount
            // An empty search leaves searchValue as the constructor set it; because requests are
            // not reused, no earlier search text carries over.
            if(searchValue.length>0){
                workoutRequest.searchValue = searchValue
            }
            // This sets the activity's isLoading before the request starts, which blocks
            // pagination until a handler hides progress.
            adminWorkoutListView.showProgress()
            compositeDisposable = CompositeDisposable()
            // subscribeOn keeps the network call off the main thread, and observeOn lets the
            // handlers update views.
            compositeDisposable!!.add(NetworkClient.getNetworkClient(context).getWorkoutsByStage(workoutRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleWorkoutSuccess, this::handleUserWorkoutError))
        } else {
            // No request and no progress here; a caller that cleared the list beforehand is left
            // with it empty.
            adminWorkoutListView.showAlert(context.resources.getString(R.string.network_error))
        }

    }

    override fun callWorkoutUpdate(workoutUpdate: WorkoutUpdate) {
        if (NetworkUtils.isNetworkAvailable()) {
            adminWorkoutListView.showProgress()
            compositeDisposable = CompositeDisposable()
            compositeDisposable!!.add(NetworkClient.getNetworkClient(context).updateWorkouts(workoutUpdate)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleUpdateWorkoutSuccess, this::handleUpdateWorkoutError))
        } else {
            adminWorkoutListView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * The response body is not used; the view's refresh reloads page 1 so the list shows the
     * changed status.
     */
    private fun handleUpdateWorkoutSuccess(workoutUpdate: WorkoutUpdate) {
        adminWorkoutListView.hideProgress()
        adminWorkoutListView.refresh()
    }

    private fun handleUpdateWorkoutError(error: Throwable) {
        adminWorkoutListView.hideProgress()
        val message = ErrorParser.getError(error)
        // If ErrorParser returns null, no alert is shown and the failure ends with progress simply
        // hidden.
        if (message != null)
            adminWorkoutListView.showAlert(message)
    }


    private fun handleWorkoutSuccess(workouts: WorkoutsListResponse) {
        // Progress is hidden before updateList so that isLoading is already false when new rows
        // can trigger the next page load.
        adminWorkoutListView.hideProgress()
        adminWorkoutListView.updateList(workouts)
    }

    private fun handleUserWorkoutError(error: Throwable) {
        adminWorkoutListView.hideProgress()
        val message = ErrorParser.getError(error)
        if (message != null)
            adminWorkoutListView.showAlert(message)
    }

}
