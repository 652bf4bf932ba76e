/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation and resolves
 * each relative path against the base URL of the Retrofit instance that builds it. Methods come in
 * three styles: RxJava Observables that send the request on each subscription, one Call that the
 * caller must execute or enqueue, and suspend functions returning Response for use inside
 * coroutines. Bodies are serialized and replies parsed by whatever converter that instance
 * registers. Several paths are bound by more than one method, each pairing a different body or
 * result type with the same endpoint.
 */
package com.galvator.app.network

import com.belrovia.network.request.CancelReasonRequest
import com.belrovia.network.request.CreateBeginnerWorkoutStageRequest
import com.belrovia.network.request.CreateWorkoutStageRequest
import com.belrovia.network.request.DasboardCountRequest
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.request.PasswordRequest
import com.belrovia.network.request.ProfileCreateRequest
import com.belrovia.network.request.ProfileRequest
import com.belrovia.network.request.SetSubscriptionTypeRequest
import com.belrovia.network.request.SignupRequest
import com.belrovia.network.request.SubscriptionRequest
import com.belrovia.network.request.TodayWorkoutRequest
import com.belrovia.network.request.UserRequest
import com.belrovia.network.request.UserUpdateRequest
import com.belrovia.network.request.WorkoutCompleteRequest
import com.belrovia.network.request.notification.NotificationRequest
import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.request.workout.WorkoutstageRequest
import com.belrovia.network.response.AppVersionCheck
import com.belrovia.network.response.BeginnerDashboardProgress
import com.belrovia.network.response.BeginnerWorkoutStages
import com.belrovia.network.response.ProfielCreateResponse
import com.belrovia.network.response.ProfileListResponse
import com.belrovia.network.response.SetSubscriptionTypeResponse
import com.belrovia.network.response.SignUpResponse
import com.belrovia.network.response.SoundLibraryResponse.SoundLibraryListResponse
import com.belrovia.network.response.TextLibraryListResponse.TextLibraryListResponse
import com.belrovia.network.response.TextLibraryListResponse.TextLibrarySpecificContentResponse
import com.belrovia.network.response.TodayWorkoutResponse.TodayWorkoutResponse
import com.belrovia.network.response.TodayWorkoutResponse.WorkoutListResponse
import com.belrovia.network.response.UserUpdateResponse
import com.belrovia.network.response.cancelsubscription.CancelReason
import com.belrovia.network.response.cancelsubscription.CancelSubmitResponse
import com.belrovia.network.response.dashboard.CheckSubscriptionResponse
import com.belrovia.network.response.dashboard.DasboardCountResponse
import com.belrovia.network.response.forgotpassword.ForgotPasswordResponse
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.network.response.notification.NotificationResponse
import com.belrovia.network.response.plan.PlanResponse
import com.belrovia.network.response.resetpassword.ResetPasswordResponse
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.network.response.workout.WorkoutStagesResponse
import com.belrovia.network.response.workout.WorkoutsListResponse
import com.belrovia.network.response.workoutcompletion.WorkoutCompletionResponse
import com.belrovia.network.response.workouthistory.WorkoutHistoryResponse

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 *  Interface for all Api request made by the app.
 */
interface RequestInterface {

    /**
     * Shares its endpoint with socialInstagramLogin; the two differ only in which request type is
     * serialized as the body.
     */
    @POST("Users/socialMediaLogin")
    fun socialLogin(@Body socialLoginRequest: FacebookLoginRequest): Observable<SocialLoginResponse>

    @POST("Users/socialMediaLogin")
    fun socialInstagramLogin(@Body instaLoginRequest: InstaLoginRequest): Observable<SocialLoginResponse>

    /**
     * The body is typed Any, so whatever object is passed goes to the converter as-is;
     * verifyGetEmail posts to the same path but parses the reply as SocialLoginResponse.
     */
    @POST("Users/verify")
    fun verify(@Body verifyRequest: Any): Observable<ForgotPasswordResponse>

    @POST("Users/verify")
    fun verifyGetEmail(@Body verifyRequest: Any): Observable<SocialLoginResponse>

    @POST("Users/resetPassword")
    fun resetPassword(@Body passwordRequest: PasswordRequest): Observable<ResetPasswordResponse>

    /**
     * Response<Void> leaves the body unparsed, and the Observable emits the Response even for
     * non-2xx status codes, so callers check isSuccessful themselves; Observables of plain body
     * types report HTTP errors through onError instead.
     */
    @POST("Users/logout")
    fun logout(): Observable<Response<Void>>

    @POST("Users/update")
    fun updateUsername(@Body userUpdateRequest: UserUpdateRequest): Observable<UserUpdateResponse>

    @GET("AppVersions/findOne")
    fun getAppVersionCheck(): Observable<AppVersionCheck>

    @GET("UserWorkouts/last30DaysWorkout")
    fun getWorkoutProgress(): Observable<BeginnerDashboardProgress>

    @GET("UserWorkouts/workoutHistory")
    fun getWorkoutHistory(): Observable<WorkoutHistoryResponse>

    /**
     * Same endpoint as checkSubscriptionDetails, exposed as an Observable for RxJava callers.
     */
    @GET("Users/subscription/check")
    fun checkSubscription(): Observable<CheckSubscriptionResponse>


    @POST("UserWorkouts/complete")
    fun postWorkoutCompletion(@Body workoutCompleteRequest: WorkoutCompleteRequest): Observable<WorkoutCompletionResponse>

    @GET("SubscriptionCancelReasons")
    fun getCancelReasons(): Observable<List<CancelReason>>

    @POST("Users/cancelSubscription")
    fun submitCancelReason(@Body cancelReasonRequest: CancelReasonRequest): Observable<CancelSubmitResponse>

    /**
     * Same endpoint and types as postSubscriptionNew, exposed as an Observable.
     */
    @POST("Users/subscription")
    fun postSubscription(@Body subscriptionRequest: SubscriptionRequest): Observable<PlanResponse>

    @GET("users/notificationSettings")
    fun getUserNotificationSettings(): Observable<NotificationResponse>

    @POST("Users/notificationSettings")
    fun postUserNotification(@Body notificationRequest: NotificationRequest): Observable<NotificationResponse>

    @POST("TextLibraries/list")
    fun getTextLibrariesList(): Observable<TextLibraryListResponse>

    /**
     * The id is URL-encoded into the path, so characters such as '/' cannot split it into extra
     * segments.
     */
    @GET("TextLibraries/{id}")
    fun GetSpecificJsonContentFromTextLibraryList(@Path("id") id: String): Observable<TextLibrarySpecificContentResponse>

    @POST("SoundLibraries/list")
    fun getSoundLibrariesList(): Observable<SoundLibraryListResponse>

    /**
     * Returns a Call, so nothing is sent until the caller invokes execute or enqueue, and each
     * Call runs only once (clone it to retry). createWorkoutStage and createProfileWorkoutStage
     * bind the same path with a different body and result type.
     */
    @POST("Users/{id}/workoutStage/create")
    fun createBeginnerWorkoutStage(
        @Path("id") id: String,
        @Body createBeginnerWorkoutStageRequest: CreateBeginnerWorkoutStageRequest
    ): Call<BeginnerWorkoutStages>

    @POST("Users/tokenVerify")
    fun getUserDetails(@Body profileRequest: ProfileRequest): Observable<UserResponse>

    @POST("Users/create")
    fun signUp(@Body signupRequest: SignupRequest): Observable<SignUpResponse>

    @POST("Users/login")
    fun login(@Body userRequest: UserRequest): Observable<UserResponse>

    @POST("Users/{id}/workoutStage/create")
    fun createWorkoutStage(
        @Path("id") id: String,
        @Body createWorkoutStageRequest: CreateWorkoutStageRequest
    ): Observable<WorkoutStages>

    /**
     * Takes the same request body and returns the same response type as GetTodaysFreeWorkout; only
     * the endpoint differs.
     */
    @POST("Workouts/getTodayWorkout")
    fun GetTodaysWorkout(@Body todayWorkoutRequest: TodayWorkoutRequest): Observable<TodayWorkoutResponse>

    @POST("Workouts/getFreeWorkout")
    fun GetTodaysFreeWorkout(@Body todayWorkoutRequest: TodayWorkoutRequest): Observable<TodayWorkoutResponse>

    @GET("Workouts/{id}")
    fun getAdminPreviewWorkoutById(@Path("id") id: String): Observable<WorkoutListResponse>

    /**
     * The stages arrive as a MutableList, so callers can change the parsed list in place.
     */
    @GET("WorkoutStages")
    fun getWorkoutStages(): Observable<MutableList<WorkoutStagesResponse>>

    @POST("Workouts/list")
    fun getWorkoutsByStage(@Body workoutStageRequest: WorkoutstageRequest): Observable<WorkoutsListResponse>

    @POST("Workouts/edit")
    fun updateWorkouts(@Body workoutUpdate: WorkoutUpdate): Observable<WorkoutUpdate>

    /**
     * The token is sent as the access_token query parameter, so it is part of the request URL; the
     * path is relative and resolves against the same base URL as the others.
     */
    @GET("v1/users/self/")
    fun getInstagramDetails(@Query("access_token") accessToken: String): Observable<InstagramUserDetailsResponse>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, replacing any path in
     * the base URL instead of appending to it.
     */
    @POST("/api/Userworkouts/workoutHistoryByDate")
    fun getDashboardCount(@Body currentDate: DasboardCountRequest): Observable<DasboardCountResponse>

    /**
     * Suspend functions returning Response do not throw on non-2xx status codes; the caller checks
     * isSuccessful and reads body, which is null for error replies, while network failures still
     * throw.
     */
    @GET("Profiles/list")
    suspend fun getProfilesList(): Response<ProfileListResponse>

    @POST("Profiles/create")
    suspend fun createProfile(@Body request: ProfileCreateRequest): Response<ProfielCreateResponse>

    /**
     * Parses the reply as the nested Profile type, the same type updateProfiles returns.
     */
    @GET("Profiles/{profileId}")
    suspend fun getProfileDetail(@Path("profileId") profileId: String): Response<ProfielCreateResponse.Profile>

    @POST("Users/subscriptionType")
    suspend fun setSubscriptionType(@Body request: SetSubscriptionTypeRequest): Response<SetSubscriptionTypeResponse>

    @POST("Profiles/update/{profileId}")
    suspend fun updateProfiles(
        @Path("profileId") profileId: String,
        @Body request: ProfileCreateRequest
    ): Response<ProfielCreateResponse.Profile>


    /**
     * Coroutine counterpart of createWorkoutStage: same path, body and payload type, but wrapped
     * in a Response.
     */
    @POST("Users/{id}/workoutStage/create")
    suspend fun createProfileWorkoutStage(
        @Path("id") id: String,
        @Body createWorkoutStageRequest: CreateWorkoutStageRequest
    ): Response<WorkoutStages>

    @POST("Users/subscription")
    suspend fun postSubscriptionNew(@Body subscriptionRequest: SubscriptionRequest): Response<PlanResponse>

    @GET("Users/subscription/check")
    suspend fun checkSubscriptionDetails(): Response<CheckSubscriptionResponse>

}
