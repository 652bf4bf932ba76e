/*
 * Defines the calls a cancellation presenter makes on its screen: progress toggling, reason
 * loading, alerts and finishing.
 */
package com.belrovia.ui.cancelsubscription

import com.belrovia.ui.cancelsubscription.model.Reasonmodel

import java.util.ArrayList

interface CancelSubscriptionView {


    fun finishActivity()

    fun loadData(reasonList: ArrayList<Reasonmodel>)

    fun showAlert(message:String)

    fun hideProgress(showPlaystoreAccountDetails:Boolean)

    fun showProgress()
}
