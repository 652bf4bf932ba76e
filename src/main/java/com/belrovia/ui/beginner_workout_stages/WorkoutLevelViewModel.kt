/*
 * Holds the state for picking a beginner workout level and sending it. onSubmit hands the request
 * to WorkoutLevelRepository and routes each of its three callbacks into its own LiveData: the
 * success body, the error body or the thrown failure, for an observing screen to read.
 */
package com.belrovia.ui.beginner_workout_stages

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.belrovia.network.request.CreateBeginnerWorkoutStageRequest
import com.belrovia.network.response.BeginnerWorkoutStages
import com.belrovia.ui.beginner_workout_stages.model.FirstLevelOptions

import okhttp3.ResponseBody

class WorkoutLevelViewModel : ViewModel() {

    val selectedFirstLevel = MutableLiveData<FirstLevelOptions>()

    val stageResponse = MutableLiveData<BeginnerWorkoutStages>()

    val stageErrorResponse = MutableLiveData<ResponseBody>()

    val stageFailure = MutableLiveData<Throwable>()


    fun onSubmit(context: Context, id: String, createBeginnerWorkoutStageRequest: CreateBeginnerWorkoutStageRequest) {
        // The callbacks come in the order success, error response, failure; assigning through
        // value means they must arrive on the main thread.
        WorkoutLevelRepository.submitAnswer(context, id, createBeginnerWorkoutStageRequest, { call, response ->
            stageResponse.value = response.body()
        }, { call, response ->
            stageErrorResponse.value = response.errorBody()
        }) { call, throwable ->
            stageFailure.value = throwable
        }
    }
}
