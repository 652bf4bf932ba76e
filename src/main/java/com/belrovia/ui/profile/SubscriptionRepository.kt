package com.belrovia.ui.profile

import android.content.Context

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.SubscriptionRequest
import com.belrovia.network.response.dashboard.CheckSubscriptionResponse
import com.belrovia.network.response.plan.PlanResponse

/**
 * This uses the same status convention as ProfileRepository: 0 for loading, 1 for success with the
 * body, and 2 for failure with a message.
 */
object SubscriptionRepository {

    /**
     * A successful call may still deliver a null PlanResponse, so callers must handle null with
     * status 1.
     */
    suspend fun postSubscriptionPlan(
        context: Context,
        request: SubscriptionRequest,
        response: ((Int, String?, PlanResponse?) -> Unit)
    ) {
        /**
         * Check Network Connectivity
         */
        if (!NetworkUtils.isNetworkAvailable ()) {

            /**
             * Inform ui with failure status to show network error
             */
            response.invoke(2, context.resources.getString(R.string.network_error), null)
            // The offline path returns before status 0 is sent, so the UI may see only the
            // failure.
            return
        }

        /**
         * Inform to UI that api is loading
         */
        response.invoke(0, null, null)

        // If the callback throws while handling status 1 or 2, the catch calls it again with
        // status 2. A cancelled coroutine is also reported as status 2.
        try {
            /**
             * Create retrofit client
             */
            val networkClient = NetworkClient.getNetworkClient(context, true)

            /**
             * Call current api
             */
            val apiResponse = networkClient.postSubscriptionNew(request)

            /**
             * Check api result
             */
            if (apiResponse.isSuccessful) {

                /**
                 * Return response object to ui with success case
                 */
                response.invoke(1, null, apiResponse.body())
            } else {

                /**
                 * Return error message to ui with failure case
                 */
                response.invoke(2, "Error code : ${apiResponse.code()}", null)
            }

        } catch (e: Exception) {

            /**
             * If exception occurred return it to ui with message
             */
            response.invoke(2, e.message.toString(), null)
        }
    }

    /**
     * No request object is sent. Failures surface as "Error code : <HTTP code>" or as the
     * exception message, which can be the text "null".
     */
    suspend fun checkSubscription(
        context: Context,
        response: ((Int, String?, CheckSubscriptionResponse?) -> Unit)
    ) {
        /**
         * Check Network Connectivity
         */
        if (!NetworkUtils.isNetworkAvailable ()) {

            /**
             * Inform ui with failure status to show network error
             */
            response.invoke(2, context.resources.getString(R.string.network_error), null)
            return
        }

        /**
         * Inform to UI that api is loading
         */
        response.invoke(0, null, null)

        try {
            /**
             * Create retrofit client
             */
            val networkClient = NetworkClient.getNetworkClient(context, true)

            /**
             * Call current api
             */
            val apiResponse = networkClient.checkSubscriptionDetails()

            /**
             * Check api result
             */
            if (apiResponse.isSuccessful) {

                /**
                 * Return response object to ui with success case
                 */
                response.invoke(1, null, apiResponse.body())
            } else {

                /**
                 * Return error message to ui with failure case
                 */
                response.invoke(2, "Error code : ${apiResponse.code()}", null)
            }

        } catch (e: Exception) {

            /**
             * If exception occurred return it to ui with message
             */
            response.invoke(2, e.message.toString(), null)
        }
    }

}
