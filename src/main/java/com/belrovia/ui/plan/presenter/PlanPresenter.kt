/*
 * Declares sending a subscription purchase and clearing the work in flight.
 */
package com.belrovia.ui.plan.presenter

interface PlanPresenter {
    fun clear()
    fun postSubscriptionPlan(productId: String, purchaseToken: String, subscriptionType: String, planType: String? = null)
}
