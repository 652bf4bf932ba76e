package com.belrovia.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.belrovia.network.response.error.ErrorResponse
import retrofit2.HttpException

class ErrorParser {

    companion object {
        /**
         * Returns the server's error message for an HTTP error with a JSON body, otherwise null.
         * Reading the body with string() consumes it.
         */
        fun getError(error: Throwable): String? {
            if (error is HttpException) {
                val body = error.response()?.errorBody()
                if (body != null) {
                    val jsonError: ErrorResponse? = getOkHttpErrorResponse(body.string())
                    if (jsonError?.error != null && jsonError.error.message != null) {
                        return jsonError.error.message
                    }
                }
            }
            return null
        }

        /**
         * Takes raw JSON text, so it can parse a copy of a body without consuming the response.
         * Returns null for empty or non-JSON text.
         */
        fun getOkHttpErrorResponse(error: String): ErrorResponse? {
            val jsonError: ErrorResponse? = try {
                Gson().fromJson(error, object : TypeToken<ErrorResponse>() {}.type)
            } catch (e: JsonParseException) {
                null
            }
            return jsonError
        }

    }


}
