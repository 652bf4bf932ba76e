/*
 * Lets the user pick a reason for cancelling a subscription and submit it. The activity implements
 * CancelSubscriptionView, so a CancelSubscriptionImpl presenter drives it through showProgress,
 * hideProgress, loadData, showAlert and finishActivity. The list adapter reports each pick through
 * onRadioSelected, and the picked reason is stored in a file-level variable that the submit button
 * passes to the presenter.
 */
@file:JvmName("CancelSubscriptionActivityKt")

package com.belrovia.ui.cancelsubscription

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.galvator.app.ui.common.DividerDecoration
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.cancelsubscription.adapter.CancelSubscriptionAdapter
import com.belrovia.ui.cancelsubscription.adapter.RadioChangeListener
import com.belrovia.ui.cancelsubscription.model.Reasonmodel
import com.belrovia.ui.cancelsubscription.presenter.CancelSubscriptionImpl

import kotlinx.android.synthetic.main.activity_cancel_subscription.*

import java.util.ArrayList

/**
 * Because it is top-level, all instances in the process share it and it is not reset per activity.
 * It stays null until a radio is picked, and null is then what submit passes on.
 */
internal var userReason: Reasonmodel? = null

class CancelSubscriptionActivity : BaseActivity(), CancelSubscriptionView,
    RadioChangeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_subscription)
        rv_reason_list.layoutManager = LinearLayoutManager(this)
        rv_reason_list.isNestedScrollingEnabled = false
        rv_reason_list.setHasFixedSize(true)
        rv_reason_list.itemAnimator = DefaultItemAnimator()
        rv_reason_list.addItemDecoration(
            DividerDecoration(this, 0, 0)
        )
        iv_back.setOnClickListener {
            onBackPressed()
        }
        // The presenter gets this activity as its view, and the submit button only forwards the
        // current reason to it.
        val cancelSubscriptionPresenter = CancelSubscriptionImpl(this, applicationContext)
        submit.setOnClickListener {
            cancelSubscriptionPresenter.submitReason(userReason)
        }
    }

    override fun finishActivity() {
        val alertMessage = getString(R.string.subscription_cancle_message)
        finishingAlert(alertMessage,this)
    }

    override fun onRadioSelected(reason: Reasonmodel) {
        userReason = reason
    }

    override fun loadData(reasonList: ArrayList<Reasonmodel>) {
        rv_reason_list.adapter = CancelSubscriptionAdapter(reasonList, this)
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    /**
     * Besides hiding the spinner, a true flag opens the Play Store subscriptions page so the user
     * can manage the subscription there.
     */
    override fun hideProgress(showPlaystoreAccountDetails: Boolean) {
        progress.visibility = View.GONE
        if (showPlaystoreAccountDetails) {
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions")
            )
            startActivity(browserIntent)
        }
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

}
