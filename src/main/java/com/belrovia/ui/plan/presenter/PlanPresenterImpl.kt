/*
 * Sends a subscription receipt to the server and reports the result to the view.
 * postSubscriptionPlan first stores the request as JSON in preferences. When the network is up, it
 * then posts the request off the main thread. Success clears the stored copy and starts the
 * workout download, while failure leaves the copy stored. clear cancels the latest call.
 */
package com.belrovia.ui.plan.presenter

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.SubscriptionReceiptData
import com.belrovia.network.request.SubscriptionRequest
import com.belrovia.network.response.plan.PlanResponse
import com.belrovia.ui.plan.PlanView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PlanPresenterImpl(private val planView: PlanView, private val context: Context) : PlanPresenter {

    /**
     * A new instance replaces this on every post, so clear only reaches the most recent request.
     */
    private var compositeDisposable: CompositeDisposable? = null

    override fun clear() {
        compositeDisposable?.clear()
    }

    override fun postSubscriptionPlan(
        productId: String,
        purchaseToken: String,
        subscriptionType: String,
        planType: String?
    ) {
        val followWorkoutRequest = SubscriptionRequest(
            SubscriptionReceiptData(context.packageName, productId, purchaseToken,
            subscriptionType), "android", planType
        )
        // This runs before the network check, so an offline attempt also leaves a pending copy in
        // preferences.
        savePayloadState(followWorkoutRequest)
        if (NetworkUtils.isNetworkAvailable()) {
            Log.d("Subscription Request", followWorkoutRequest.toString())
            compositeDisposable =
                CompositeDisposable().apply {
                    // The call runs on the IO scheduler and results arrive on the main thread,
                    // which lets both handlers touch the view.
                    add(
                        NetworkClient.getNetworkClient(context)
                            .postSubscription(
                                followWorkoutRequest
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({ handleSuccess(it) }, { handleFailure(it) })
                    )
                }
        } else {
            // When offline, only a message is shown and no request is sent.
            val msg: String = context.resources.getString(R.string.network_error)
            planView.showMessage(msg)
        }

    }

    private fun savePayloadState(followWorkoutRequest: SubscriptionRequest) {
        // A failure to serialize or store is only logged, so the post still goes ahead without a
        // saved copy.
        try {
            Power20Application.prefs?.pendingFailedSubscription = Gson().toJson(followWorkoutRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun handleSuccess(planResponse: PlanResponse) {
        // Clearing the saved request marks this purchase as accepted by the server.
        Power20Application.prefs?.pendingFailedSubscription = null
        planView.launchDownloadWorkout()
    }

    internal fun handleFailure(error: Throwable) {
        planView.hideProgress()

        // The saved request is kept, and a message appears only when ErrorParser returns one.
        val errorResponse = ErrorParser.getError(error)
        if(null != errorResponse) planView.showMessage(errorResponse)
    }

}
