/*
 * Builds Retrofit RequestInterface clients for the app's backend and for Instagram.
 * getNetworkClient wraps OkHttp with an interceptor that adds a version header to each request.
 * Depending on login state and the request path, it also adds either an application header or the
 * stored access token and ids. It checks 401 responses and sends a local not-authorized broadcast
 * when the error body carries one of two authorization messages. The isCoroutineCall flag decides
 * whether the RxJava2 call adapter is added, while getInstagramClient builds a plain client that
 * adds no headers.
 */
package com.belrovia.network

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galvator.app.network.RequestInterface
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belrovia.Power20Application
import com.belrovia.core.WhiteLabelHelper
import com.belrovia.ui.socialutils.InstagramHelperConstants
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.BufferedSource
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * These names hold the same text as the header literals the interceptor in getNetworkClient
 * writes, so renaming one side means changing the other.
 */
const val USER_ID = "x-user-id"
const val VERSION_ID = "x-version"
const val APPLICATION_ID = "x-application-id"
const val APPLICATION = "application"
const val PROFILE_ID = "x-profile-id"
const val AUTHORIZATION = "Authorization"
const val APPLICATION_NAME = "Prenatal"
const val BEGINNER_WORKOUT_APPLICATION_NAME = "Beginner"
/**
 * AUTHORIZATION_CODE is compared with both the HTTP status and the statusCode inside the JSON
 * error body. The two messages hold the same text as the literals the interceptor checks.
 */
const val AUTHORIZATION_CODE = 401
const val AUTHORIZATION_MESSAGE = "Authorization Required"
const val INVALID_ACCESS_TOKEN = "Invalid Access Token"

/**
 * These paths are compared for exact equality with the request's encoded path. A query string does
 * not affect the match, but any other path prefix does.
 */
const val APP_VERSION_URL = "/api/AppVersions/findOne"
const val NOTIFICATION_URL = "/api/Users/notificationSettings"

class NetworkClient {

        companion object {

                /**
                 * A new OkHttpClient and Retrofit instance is built on every call, and the
                 * interceptor keeps context only to reach LocalBroadcastManager.
                 */
                fun getNetworkClient(context: Context, isCoroutineCall: Boolean=false): RequestInterface {

                        // Lenient Gson accepts slightly malformed JSON, such as unquoted names,
                        // instead of failing the conversion.
                        val gson: Gson = GsonBuilder()
                                .setLenient()
                                .create()

                        val okHttpClient =
                                OkHttpClient.Builder().addInterceptor(object : Interceptor {
                                        @Throws(IOException::class)
                                        override fun intercept(chain: Interceptor.Chain): Response {
                                                val newRequest: Request.Builder = chain.request().newBuilder()
                                                // Added to every request, whatever the login state.
                                                newRequest.addHeader("x-version", "ANDROID V32")

                                                // While prefs is not yet set, only the version
                                                // header goes out.
                                                if (Power20Application.prefs !=null){
                                                        if (Power20Application.prefs!!.isLoggedIn) {

                                                                // When logged in, the app-version lookup gets only
                                                                // the application name. Every other path gets the
                                                                // token, application id and user id, plus the
                                                                // profile id when one is stored.
                                                                if (chain.request().url.encodedPath == "/api/AppVersions/findOne") {
                                                                        newRequest.addHeader("application", WhiteLabelHelper.applicationName)
                                                                } else {
                                                                        // accessToken, applicationId and userId must be
                                                                        // non-null here; otherwise the !! throws inside the
                                                                        // interceptor.
                                                                        newRequest.addHeader("Authorization", Power20Application.prefs!!.accessToken!!)
                                                                        newRequest.addHeader("x-application-id", Power20Application.prefs!!.applicationId!!)
                                                                        newRequest.addHeader("x-user-id", Power20Application.prefs!!.userId!!)
                                                                        Power20Application.prefs?.apply {
                                                                                this.profileId?.let {
                                                                                        newRequest.addHeader("x-profile-id", it)

                                                                                }
                                                                        }
                                                                }
                                                        } else {
                                                                // When logged out, only the notification settings
                                                                // call sends the stored credentials, so they must be
                                                                // present while isLoggedIn is false. Every other
                                                                // path gets the application name.
                                                                if (chain.request().url.encodedPath == "/api/Users/notificationSettings") {
                                                                        newRequest.addHeader("Authorization", Power20Application.prefs!!.accessToken!!)
                                                                        newRequest.addHeader("x-application-id", Power20Application.prefs!!.applicationId!!)
                                                                        newRequest.addHeader("x-user-id", Power20Application.prefs!!.userId!!)
                                                                        Power20Application.prefs?.apply {
                                                                                this.profileId?.let {
                                                                                        newRequest.addHeader("x-profile-id", it)

                                                                                }
                                                                        }
                                                                } else {
                                                                        newRequest.addHeader("application", WhiteLabelHelper.applicationName)
                                                                }
                                                        }
                                                }



                                                val response = chain.proceed(newRequest.build())
                                                if (!response.isSuccessful) {
                                                        // Only 401 responses are inspected; other failures
                                                        // pass through untouched.
                                                        if (response.code == AUTHORIZATION_CODE) {
                                                                val source: BufferedSource? = response.body?.source()
                                                                // Buffer the entire body.
                                                                source?.request(Long.MAX_VALUE)

                                                                // request(Long.MAX_VALUE) pulls the whole body into
                                                                // the source's buffer, and reading a clone leaves
                                                                // that buffer full, so Retrofit and
                                                                // ErrorParser.getError can still read the body
                                                                // later.
                                                                val buffer: Buffer = source!!.buffer
                                                                val responseBodyString = buffer.clone().readString(Charset.forName("UTF-8"))
                                                                val errorResponse = ErrorParser.getOkHttpErrorResponse(responseBodyString)
                                                                // Both the JSON statusCode and one of the two
                                                                // messages must match; a body that does not parse
                                                                // gives null and sends nothing.
                                                                if (errorResponse?.error?.statusCode == AUTHORIZATION_CODE) {
                                                                        if (errorResponse.error.message ==
                                                                                "Authorization Required" ||
                                                                                errorResponse.error.message == "Invalid Access Token"
                                                                        ) {
                                                                                // Sent as a local broadcast with the action
                                                                                // "not_authorized", so only receivers registered
                                                                                // with LocalBroadcastManager in this process hear
                                                                                // it.
                                                                                val intent =
                                                                                        Intent(NOT_AUTHORIZED_INTENT_CODE)
                                                                                LocalBroadcastManager.getInstance(context)
                                                                                        .sendBroadcast(intent)
                                                                        }
                                                                }
                                                        }

                                                }
                                                // The original response is returned in every case;
                                                // the broadcast does not cancel or retry the call.
                                                return response
                                        }


                                }).addInterceptor(HttpLoggingInterceptor().apply {
                                        // Level NONE makes the logging interceptor write nothing;
                                        // the connect timeout below is 15 seconds.
                                        level = HttpLoggingInterceptor.Level.NONE
                                })
                                        .connectTimeout(15, TimeUnit.SECONDS)
                                        .build()





                        // Without the RxJava2 adapter, methods called through this client must use
                        // return types that Retrofit handles itself. The default path adds the
                        // adapter for Rx types.
                        if (isCoroutineCall) {
                                return  Retrofit.Builder()
                                    .addConverterFactory(GsonConverterFactory.create(gson))
                                    .baseUrl(BASE_URL)
                                    .client(okHttpClient)
                                    .build().create(RequestInterface::class.java)

                        }
                        return Retrofit.Builder()
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .baseUrl(BASE_URL)
                            .client(okHttpClient)
                            .build().create(RequestInterface::class.java)


                }


                /**
                 * The interceptor here forwards each request unchanged. No connect timeout is set,
                 * so OkHttp's default applies, and the base URL comes from
                 * InstagramHelperConstants.
                 */
                fun getInstagramClient(): RequestInterface {

                        val gson: Gson = GsonBuilder()
                            .setLenient()
                            .create()

                        val okHttpClient =
                            OkHttpClient.Builder().addInterceptor(object : Interceptor {
                                    @Throws(IOException::class)
                                    override fun intercept(chain: Interceptor.Chain): Response {
                                            val newRequest: Request.Builder =
                                                chain.request().newBuilder()

                                            val response = chain.proceed(newRequest.build())
                                       return response
                                    }


                            }).addInterceptor(HttpLoggingInterceptor().apply {
                                    level = HttpLoggingInterceptor.Level.NONE
                            })
                                .build()



                        return Retrofit.Builder()
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .baseUrl(InstagramHelperConstants.BASE_URL)
                            .client(okHttpClient)
                            .build().create(RequestInterface::class.java)


                }

                /**
                 * Action string of the broadcast sent on an authorization failure; receivers must
                 * register for this exact value.
                 */
                const val NOT_AUTHORIZED_INTENT_CODE = "not_authorized"

                /** The backend's base URL: the setting belrovia.api.url, by default the production server. */
                val BASE_URL: String
                        get() = System.getProperty("belrovia.api.url", "https://api.fitness-app.example/api/")

        }


}
