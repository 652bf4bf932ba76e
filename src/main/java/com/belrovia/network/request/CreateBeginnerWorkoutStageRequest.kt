/*
 * Wraps one stage string, which Gson writes under the JSON key "stage".
 */
package com.belrovia.network.request

import com.google.gson.annotations.SerializedName

data class CreateBeginnerWorkoutStageRequest(
    @SerializedName("stage")
    val stage: String,
)
