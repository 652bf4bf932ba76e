package com.belrovia.ui.profile

import android.content.Context

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CreateWorkoutStageRequest
import com.belrovia.network.request.ProfileCreateRequest
import com.belrovia.network.request.SetSubscriptionTypeRequest
import com.belrovia.network.response.ProfielCreateResponse
import com.belrovia.network.response.ProfileListResponse
import com.belrovia.network.response.SetSubscriptionTypeResponse
import com.belrovia.network.response.user.WorkoutStages

/**
 * Every call here reports through its callback with a status code. 0 means the request is in
 * flight, 1 means success with the body, and 2 means failure with a message. When offline the
 * caller gets a single 2; otherwise it gets 0 first and then a 1 or a 2.
 */
object ProfileRepository {

    /**
     * A successful response can still carry a null body, so status 1 does not guarantee a non-null
     * result.
     */
    suspend fun createProfile(
        context: Context,
        request: ProfileCreateRequest,
        response: ((Int, String?, ProfielCreateResponse?) -> Unit)
    ) {
        /**
         * Check Network Connectivity
         */
        if (!NetworkUtils.isNetworkAvailable()) {

            /**
             * Inform ui with failure status to show network error
             */
            response.invoke(2, context.resources.getString(R.string.network_error), null)
            // Returning here skips the status 0 step, so the UI can receive a failure without
            // first seeing a loading state.
            return
        }

        /**
         * Inform to UI that api is loading
         */
        response.invoke(0, null, null)

        // The callback runs inside the try block. If it throws while handling status 1 or 2, the
        // catch calls it a second time with status 2. Coroutine cancellation also throws an
        // exception that is caught here, so a cancelled call is reported as status 2.
        try {
            /**
             * Create retrofit client
             */
            val networkClient = NetworkClient.getNetworkClient(context, true)

            /**
             * Call current api
             */
            val apiResponse = networkClient.createProfile(request)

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
     * The parameter order differs from the other methods here, with the profile id and push-up
     * value before the context. The push-up value is sent as the string it is given, without
     * parsing.
     */
    suspend fun createWorkoutStage(
        profId: String,
        stage: String,
        context: Context,
        response: ((Int, String?, WorkoutStages?) -> Unit)
    ) {
        // This request is built before the connectivity check, so it is created even when the
        // method returns early on the offline path.
        val request = CreateWorkoutStageRequest(stage)
        if (!NetworkUtils.isNetworkAvailable()) {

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

            val apiResponse = networkClient.createProfileWorkoutStage(profId, request)

            /**
             * Check api result
             */

            if (apiResponse.isSuccessful) {
                // A successful response may have no body. A null value is still passed on with
                // status 1.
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
     * A non-2xx reply is reported only by its HTTP code. For example, a 404 becomes "Error code :
     * 404".
     */
    suspend fun getProfilesList(
        context: Context,
        response: ((Int, String?, ProfileListResponse?) -> Unit)
    ) {
        /**
         * Check Network Connectivity
         */
        if (!NetworkUtils.isNetworkAvailable()) {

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

        // When the caught exception has no message, toString on the null message gives the text
        // "null", and that text is passed to the UI as the failure message.
        try {
            /**
             * Create retrofit client
             */
            val networkClient = NetworkClient.getNetworkClient(context, true)

            /**
             * Call current api
             */
            val apiResponse = networkClient.getProfilesList()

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
     * The callback receives the nested Profile type rather than the wrapping
     * ProfielCreateResponse. The same request type as createProfile is sent, together with the
     * profile id.
     */
    suspend fun updateProfile(
        context: Context,
        profId: String,
        request: ProfileCreateRequest,
        response: ((Int, String?, ProfielCreateResponse.Profile?) -> Unit)
    ) {
        /**
         * Check Network Connectivity
         */
        if (!NetworkUtils.isNetworkAvailable()) {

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
            val apiResponse =
                networkClient.updateProfiles(profId, request)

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
     * Like updateProfile, this hands the nested Profile to the callback, and it may be null even
     * on status 1.
     */
    suspend fun getProfileDetail(
        context: Context,
        profId: String,
        response: ((Int, String?, ProfielCreateResponse.Profile?) -> Unit)
    ) {
        /**
         * Check Network Connectivity
         */
        if (!NetworkUtils.isNetworkAvailable()) {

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
            val apiResponse = networkClient.getProfileDetail(profId)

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
     * This follows the same 0, then 1 or 2 sequence. A failed HTTP reply and a thrown exception
     * both arrive as status 2 and differ only in their message text.
     */
    suspend fun setSubscription(
        context: Context,
        request: SetSubscriptionTypeRequest,
        response: ((Int, String?, SetSubscriptionTypeResponse?) -> Unit)
    ) {
        /**
         * Check Network Connectivity
         */
        if (!NetworkUtils.isNetworkAvailable()) {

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
            val apiResponse = networkClient.setSubscriptionType(request)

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
