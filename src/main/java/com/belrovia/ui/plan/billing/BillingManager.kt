/*
 * Connects to Play Billing as soon as it is constructed. When setup reports OK, it asks for
 * details of six subscription SKUs and passes the returned list to the listener. A caller then
 * hands one of those SkuDetails to launchPurchaseFlow; the outcome arrives through
 * onPurchasesUpdated, and consumePurchase reports back through onConsumeFinished.
 * destroyBillingClient ends the connection and drops the client, after which querying, purchasing
 * and consuming all do nothing.
 */
package com.belrovia.ui.plan.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.belrovia.core.WhiteLabelHelper

class BillingManager(private val activity: Activity, private val billingUpdatesListener: BillingUpdatesListener) :
    PurchasesUpdatedListener {

    interface BillingUpdatesListener {
        fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int)
        fun onConsumeFinished(responseCode: Int, token: String?)
        fun onQueryPurchasesFinished(purchases: List<SkuDetails>)
    }

    /**
     * Initialized before the init block runs, so the client already exists when init starts the
     * connection; this manager is registered as its purchases listener.
     */
    private var billingClient: BillingClient? =
        BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()

    init {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any other setup result leaves the SKUs unqueried, so onQueryPurchasesFinished
                // never fires for this manager.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(
                listOf(
                    WhiteLabelHelper.SKU_FULL_BODY_WORKOUT_MONTHLY,
                    WhiteLabelHelper.SKU_FULL_BODY_WORKOUT_SIX_MONTHLY,
                    WhiteLabelHelper.SKU_FULL_BODY_WORKOUT_YEARLY,
                    WhiteLabelHelper.SKU_FULL_BODY_WORKOUT_MONTHLY_FAMILY,
                    WhiteLabelHelper.SKU_FULL_BODY_WORKOUT_SIX_MONTHLY_FAMILY,
                    WhiteLabelHelper.SKU_FULL_BODY_WORKOUT_YEARLY_FAMILY
                )
            )
            .setType(BillingClient.SkuType.SUBS)
            .build()
        // Runs asynchronously; a non-OK result or a null list is dropped without telling the
        // listener.
        billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                billingUpdatesListener.onQueryPurchasesFinished(skuDetailsList)
            }
        }
    }

    fun launchPurchaseFlow(skuDetails: SkuDetails) {
        // The purchase outcome is not returned here; it arrives later in onPurchasesUpdated.
        billingClient?.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
    }

    fun consumePurchase(purchase: Purchase) {
        // The callback forwards the response code and token whether or not the consume succeeded.
        billingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { billingResult, purchaseToken ->
            billingUpdatesListener.onConsumeFinished(billingResult.responseCode, purchaseToken)
        }
    }

    fun destroyBillingClient() {
        billingClient?.endConnection()
        // After this, every ?. call on the client is skipped, so the manager cannot be reused.
        billingClient = null
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A null list becomes an empty one, so the listener always receives a non-null list
        // together with the response code.
        billingUpdatesListener.onPurchaseUpdated(purchases ?: emptyList(), billingResult.responseCode)
    }
}
