/*
 * Single shared object that posts a user's beginner-workout-stage answer to the server and passes
 * the Retrofit result back through three callbacks. A 2xx response goes to onSuccess, any other
 * HTTP response goes to onError with the raw response, and transport or parsing failures go to the
 * failure path.
 */
package com.belrovia.ui.beginner_workout_stages

import android.content.Context
import com.galvator.app.network.RequestInterface
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CreateBeginnerWorkoutStageRequest
import com.belrovia.network.response.BeginnerWorkoutStages
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object WorkoutLevelRepository {
    private lateinit var requestInterface: RequestInterface

    fun submitAnswer(
        context: Context,
        id: String,
        createBeginnerWorkoutStageRequest: CreateBeginnerWorkoutStageRequest,
        onSuccess: (call: Call<BeginnerWorkoutStages>, response: Response<BeginnerWorkoutStages>) -> Unit,
        onError: (call: Call<BeginnerWorkoutStages>, response: Response<BeginnerWorkoutStages>) -> Unit,
        onFailure: (call: Call<BeginnerWorkoutStages>, t: Throwable) -> Unit
    ) {
        // A client is fetched on every call and stored in the lateinit field, so the field is
        // always set before it is used below.
        requestInterface = NetworkClient.getNetworkClient(context)

        // enqueue runs the request asynchronously; on Android, Retrofit delivers the callbacks on
        // the main thread, so callers may update the UI directly.
        requestInterface.createBeginnerWorkoutStage(id, createBeginnerWorkoutStageRequest)
            .enqueue(object : Callback<BeginnerWorkoutStages> {
                override fun onResponse(
                    call: Call<BeginnerWorkoutStages>,
                    response: Response<BeginnerWorkoutStages>
                ) {
                    if (response.isSuccessful) {
                        onSuccess(call, response)
                    } else {
                        onError(call, response)
                    }
                }

                override fun onFailure(call: Call<BeginnerWorkoutStages>, t: Throwable) {
                    onFailure(call, t)
                }
            })
    }
}
