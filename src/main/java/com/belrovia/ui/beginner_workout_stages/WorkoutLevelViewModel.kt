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

    val userResponse = MutableLiveData<BeginnerWorkoutStages>()

    val userErrorResponse = MutableLiveData<ResponseBody>()

    val userThrowable = MutableLiveData<Throwable>()


    fun onSubmit(context: Context, id: String, createBeginnerWorkoutStageRequest: CreateBeginnerWorkoutStageRequest) {
        // Each outcome goes to its own LiveData, so observers tell success, error body and failure
        // apart. Setting value rather than posting requires these callbacks on the main thread.
        WorkoutLevelRepository.submitAnswer(context, id, createBeginnerWorkoutStageRequest, { call, response ->
            userResponse.value = response.body()
        }, { call, response ->
            userErrorResponse.value = response.errorBody()
        }) { call, throwable ->
            userThrowable.value = throwable
        }
    }
}
