/*
 * Fetches cancellation reasons as soon as it is constructed and submits the chosen reason's id,
 * driving a CancelSubscriptionView through progress, data and alert calls. Both requests run on
 * the io scheduler and deliver their results on the main thread. They are tracked in
 * compositeDisposable, which clear() empties. hideProgress receives true only after a successful
 * submit.
 */
package com.belrovia.ui.cancelsubscription.presenter

import android.content.Context

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CancelReasonRequest
import com.belrovia.network.response.cancelsubscription.CancelReason
import com.belrovia.network.response.cancelsubscription.CancelSubmitResponse
import com.belrovia.ui.cancelsubscription.CancelSubscriptionView
import com.belrovia.ui.cancelsubscription.model.Reasonmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CancelSubscriptionImpl(private val cancelSubscriptionView:CancelSubscriptionView,private val context: Context):CancelSubscription {
    /**
     * Holds the last argument given to submitReason, null included.
     */
    private var reasonModel: Reasonmodel? = null
    /**
     * Stays null if there was no network at construction; clear() then does nothing because of the
     * safe call.
     */
    private var compositeDisposable: CompositeDisposable?=null
    init {
        // Network is checked only here; without it an alert is shown and the reasons are never
        // fetched.
        if (NetworkUtils.isNetworkAvailable()){
            cancelSubscriptionView.showProgress()
            compositeDisposable= CompositeDisposable()
            // subscribeOn puts the request on the io scheduler wherever it appears in the chain,
            // and observeOn moves both callbacks to the main thread.
            compositeDisposable?.add(NetworkClient.getNetworkClient(context).getCancelReasons()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    handleGetReasonSuccess(it)
                },{
                    handleGetReasonFail(it)
                }))
        }else{
            cancelSubscriptionView.showAlert(context.resources.getString(R.string.network_error))
        }
    }
    // The first valid reason starts out selected.
    private fun handleGetReasonSuccess(cancelReasons: List<CancelReason?>?){
        // Progress is hidden first, so it goes away even when the list is null or empty and
        // loadData is skipped.
        cancelSubscriptionView.hideProgress(false)
        if (cancelReasons!=null && cancelReasons.isNotEmpty()){
            val reasonList= arrayListOf<Reasonmodel>()
            cancelReasons.forEachIndexed { index, cancelReason ->
                if (cancelReason!=null && cancelReason.id !=null && cancelReason.reasons!=null){
                    // index counts every server entry, skipped ones included: if entry 0 is null
                    // or lacks an id or reasons, no row starts selected.
                    if (index==0){
                        reasonList.add(Reasonmodel(cancelReason.reasons,true, cancelReason.id))
                    }else{
                        reasonList.add(Reasonmodel(cancelReason.reasons,false, cancelReason.id))
                    }
                }
            }
            cancelSubscriptionView.loadData(reasonList)
        }
    }
    private fun handleGetReasonFail(error: Throwable){
        cancelSubscriptionView.hideProgress(false)
        // A null message leaves the failure silent apart from hiding progress.
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null){
            cancelSubscriptionView.showAlert(errorMessage)
        }
    }
    override fun submitReason(reasonModel: Reasonmodel?) {
        this.reasonModel=reasonModel
        if (NetworkUtils.isNetworkAvailable()){
            // With network but a null reason, nothing happens: no progress, no request and no
            // alert.
            if (reasonModel!=null){
                val cancelReasonRequest=CancelReasonRequest(reasonId = reasonModel.reasonId)
                cancelSubscriptionView.showProgress()
                // A new container replaces the old one, so a later clear() disposes only this
                // submit request.
                compositeDisposable= CompositeDisposable()
                compositeDisposable?.add(NetworkClient.getNetworkClient(context).submitCancelReason(cancelReasonRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        handleSubmitResponse(it)
                    },{
                            handleSubmitFail(it)
                    }))
            }
        }else{
            cancelSubscriptionView.showAlert(context.resources.getString(R.string.network_error))
        }
    }
    private fun handleSubmitResponse(cancelSubmitResponse: CancelSubmitResponse){
        // The response body is not read; true tells the view the submit succeeded.
        cancelSubscriptionView.hideProgress(true)
    }
    private fun handleSubmitFail(error: Throwable){
        cancelSubscriptionView.hideProgress(false)
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null){
            cancelSubscriptionView.showAlert(errorMessage)
        }
    }
    fun clear(){
        compositeDisposable?.clear()
    }
}
