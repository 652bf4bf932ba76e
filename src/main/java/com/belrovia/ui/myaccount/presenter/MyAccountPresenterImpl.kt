/*
 * Loads the user profile, records a workout stage and renames the user over the network, keeping
 * the cached user in Power20Application.prefs in step and reporting to MyAccountView. Each public
 * method first checks connectivity and alerts with the network error string when offline.
 * Otherwise it shows progress, builds a request and subscribes on the io scheduler with results
 * observed on the main thread. Results go to a private success and error handler pair that hides
 * progress and then updates the cache and the view, or shows an alert. All requests share one
 * compositeDisposable field that each call replaces, and clear() acts on it.
 */
package com.belrovia.ui.myaccount.presenter

import android.content.Context

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CreateWorkoutStageRequest
import com.belrovia.network.request.ProfileRequest
import com.belrovia.network.request.UserUpdateRequest
import com.belrovia.network.response.UserUpdateResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.ui.myaccount.MyAccountView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MyAccountPresenterImpl(private val myAccountView: MyAccountView, private val context: Context) : MyAccountPresenter {

    /**
     * Null until a request method runs; each request assigns a fresh container, so only the most
     * recent subscription is held here.
     */
    private var compositeDisposable: CompositeDisposable? = null

    override fun getUserProfile() {
        if (NetworkUtils.isNetworkAvailable()) {
            // With no stored access token the whole request is skipped silently, so no progress is
            // shown and no alert appears.
            Power20Application.prefs?.accessToken?.let { accessToken ->
                val profileRequest = ProfileRequest(accessToken)
                myAccountView.showProgress()
                compositeDisposable = CompositeDisposable()
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context).getUserDetails(profileRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleProfileSuccess, this::handleProfileFail)
                )
            }
        } else {
            myAccountView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    private fun handleProfileSuccess(user: UserResponse) {
        myAccountView.hideProgress(false)
        // Progress is hidden either way, but the cache and UI change only when the response
        // carries a user.
        if (user.user != null) {
            Power20Application.prefs!!.setUser(user.user)
            myAccountView.updateUI()
        }
    }

    private fun handleProfileFail(error: Throwable) {
        myAccountView.hideProgress(false)
        val errorMessage = ErrorParser.getError(error)
        // An error that ErrorParser cannot turn into text hides progress without any alert.
        if (errorMessage != null)
            showAlert(errorMessage)
    }

    override fun createWorkoutStage(stage: String, date: String) {
        val createWorkoutStageRequest = CreateWorkoutStageRequest(stage)
        // An empty date leaves dueDate unset, e.g. ("beginner", "") sends only the stage.
        if(date.length > 0) {
            createWorkoutStageRequest.dueDate = date
        }
        if (NetworkUtils.isNetworkAvailable()) {
            myAccountView.showProgress()
            compositeDisposable = CompositeDisposable()
            // The request is only sent when a userId is stored.
            Power20Application.prefs?.userId?.let { userId ->
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context).createWorkoutStage(userId ,createWorkoutStageRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleUserWorkoutSuccess, this::handleUserWorkoutError)
                )
            }
        } else {
            myAccountView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    override fun updateUserName(name: String, stage: String, date: String) {
        if(NetworkUtils.isNetworkAvailable()){
            myAccountView.showProgress()
            val user = Power20Application.prefs!!.getUser()
            val userUpdateRequest = UserUpdateRequest(name,user.id,true, stage)
            // Unlike createWorkoutStage, the date is assigned even when it is empty.
            userUpdateRequest.stage_due_date = date
            compositeDisposable = CompositeDisposable()
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(context)
                    .updateUsername(userUpdateRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleUserSuccess,this::handleUserError)
            )
        }else{
            myAccountView.showAlert(context.resources.getString(R.string.network_error))
        }
    }
    private fun handleUserSuccess(userUpdateResponse:UserUpdateResponse){
        // Only first_name is copied from the response onto the cached user before it is saved
        // back.
        val user = Power20Application.prefs!!.getUser()
        user.first_name = userUpdateResponse.first_name
        Power20Application.prefs!!.setUser(user)
        myAccountView.hideProgress(false)
        myAccountView.updateUIProfile()
    }

    private fun handleUserError(error: Throwable){
        myAccountView.hideProgress(false)
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null) {
            myAccountView.showAlert(errorMessage)
        }
    }

    private fun handleUserWorkoutSuccess(workoutStage: WorkoutStages) {
        val user = Power20Application.prefs!!.getUser()
        // The cached list is emptied first, so after success it holds exactly the one stage the
        // server returned.
        user.userWorkoutStage.clear()
        user.userWorkoutStage.add(workoutStage)
        Power20Application.prefs!!.setUser(user)
        // Passes true, unlike every other handler, and does not call updateUI.
        myAccountView.hideProgress(true)


    }

    private fun handleUserWorkoutError(error: Throwable) {
        myAccountView.hideProgress(false)
        val errorMessage = ErrorParser.getError(error)
        errorMessage?.let { myAccountView.showAlert(it)}

    }

    private fun showAlert(errorMessage: String) {
        myAccountView.showAlert(errorMessage)
    }

    fun clear() {
        // Requires that a request method has already run, because !! throws NullPointerException
        // while the field is still null.
        compositeDisposable!!.clear()
    }
}
