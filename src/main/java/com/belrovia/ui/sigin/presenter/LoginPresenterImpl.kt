/*
 * Drives the sign-in screen. Each public request method first checks connectivity, then calls a
 * backend or Instagram endpoint with the work on an IO thread and results delivered on the main
 * thread. It hands the outcome to a private handler. Success handlers write session and profile
 * data into the application prefs and then tell the LoginView which screen to open. Error handlers
 * turn the throwable into text through ErrorParser and pick an alert or a route. Subscriptions
 * live in one shared container that clearDisposable empties.
 */
package com.belrovia.ui.sigin.presenter

import android.content.Context
import android.text.TextUtils

import com.facebook.login.LoginManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.common.Validations
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.request.UserRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.ui.sigin.LoginView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * applicationContext serves both to build the network client and to read alert strings from
 * resources.
 */
class LoginPresenterImpl(
    val loginView: LoginView,
    val applicationContext: Context
) : LoginPresenter {

    /**
     * Null until the first request; every request method assigns a fresh container here, so it
     * holds only the latest request's subscription.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Set by instagramLogin and socialLogin so that exactly one is true after either runs; email
     * login and getUserData leave both unchanged.
     */
    var loginTypeFb = false
    var loginTypeInsta = false


    override fun getUserData(token: String) {
        // With no network the view gets the network_error alert and no request is made; the same
        // guard opens every public request method.
        if (NetworkUtils.isNetworkAvailable()) {
            compositeDisposable = CompositeDisposable()
            // subscribeOn puts the call on an IO thread wherever it sits in the chain, while
            // observeOn moves both callbacks to the main thread so they can touch the view.
            val observable = NetworkClient.getInstagramClient().getInstagramDetails(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
            compositeDisposable?.add(observable.subscribe({ this.handleUserDetailSuccess(it) }) {
                this.handleUserDetailError(
                    it
                )
            })
        } else loginView.showAlert(applicationContext.resources.getString(R.string.network_error))
    }


    private fun handleUserDetailSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse) {
        loginView.onInstagramUserDetailsSuccess(instagramUserDetailsResponse)
    }

    private fun handleUserDetailError(throwable: Throwable) {
        val error = ErrorParser.getError(throwable)
        // A null message from ErrorParser is dropped, so the user sees nothing for that failure.
        error?.let { loginView.showAlert(it) }
    }

    override fun instagramLogin(instaLoginRequest: InstaLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The flags are set before the request starts, so they reflect the attempt even when
            // it fails.
            loginTypeInsta = true
            loginTypeFb = false
            compositeDisposable = CompositeDisposable()
            val observable =
                NetworkClient.getNetworkClient(applicationContext)
                    .socialInstagramLogin(instaLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
            // Instagram and Facebook logins share one response handler and one error handler.
            compositeDisposable?.add(observable.subscribe({
                handleSocialLoginResponse(
                    it
                )
            }) { this.handleSocialLoginError(it) })
        } else loginView.showAlert(applicationContext.resources.getString(R.string.network_error))
    }

    override fun socialLogin(socialLoginRequest: FacebookLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            loginTypeInsta = false
            loginTypeFb = true
            compositeDisposable = CompositeDisposable()
            val observable =
                NetworkClient.getNetworkClient(applicationContext)
                    .socialLogin(socialLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
            compositeDisposable?.add(observable.subscribe({
                handleSocialLoginResponse(it)
            }) { this.handleSocialLoginError(it) })
        } else loginView.showAlert(applicationContext.resources.getString(R.string.network_error))
    }

    override fun login(email: String, password: String) {
        if (NetworkUtils.isNetworkAvailable()) {
            // A validation failure shows its own alert and returns before the progress indicator
            // appears.
            if (validations(email, password)) {
                // Progress is shown only on this path; handleUserError may hide it, while the
                // success path never hides it.
                loginView.showProgress()
                compositeDisposable = CompositeDisposable()
                val userRequest = UserRequest(email, password)
                compositeDisposable?.let { disposable ->
                    val observable = NetworkClient.getNetworkClient(applicationContext)
                        .login(userRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                    disposable.add(observable.subscribe({
                        handleUserResponse(it)
                    }) {
                        handleUserError(
                            it
                        )
                    })
                }
            }
        } else loginView.showAlert(applicationContext.resources.getString(R.string.network_error))
    }


    /**
     * Checks run in order and stop at the first failure, so only one alert appears. For example,
     * an empty email reports email_empty without the password being checked. The password is only
     * checked for emptiness.
     */
    private fun validations(email: String, password: String): Boolean {
        if (TextUtils.isEmpty(email)) {
            loginView.showAlert(applicationContext.resources.getString(R.string.email_empty))
            return false
        } else if (!Validations.isEmailValid(email)) {
            loginView.showAlert(applicationContext.resources.getString(R.string.email_invalid))
            return false
        } else if (TextUtils.isEmpty(password)) {
            loginView.showAlert(applicationContext.resources.getString(R.string.password_empty))
            return false
        }
        return true
    }

    private fun handleUserResponse(userResponse: UserResponse) {
        // The access token id is saved before the user is examined, so it is stored even when the
        // response carries no user.
        if (userResponse != null && userResponse.accessToken != null) {
            Power20Application.prefs!!.accessToken = userResponse.accessToken!!.id
        }
        if (userResponse.user != null) {
            Power20Application.prefs!!.setUser(userResponse.user)
            if (userResponse.user!!.id != null) {
                Power20Application.prefs!!.userId = userResponse.user!!.id
            }
            // Only the first mobile application entry is used, and only when the list is non-empty
            // and that entry has a non-null id.
            if (userResponse.user!!.userMobileApplications != null && !userResponse.user!!.userMobileApplications!!.isEmpty()
                && userResponse.user!!.userMobileApplications!![0] != null && userResponse.user!!.userMobileApplications!![0].mobile_application_id != null
            ) {
                Power20Application.prefs!!
                    .applicationId = userResponse.user!!.userMobileApplications!![0].mobile_application_id
            }
        }
        // Without a user nothing more is stored and no screen is launched.
        if (userResponse.user == null) return
        if (userResponse.user!!.profile != null) {
            for (profilesDetails in userResponse.user!!.profile!!) {
                if (profilesDetails != null) {
                    // A profile flagged as parent fills the profile prefs; if several are flagged,
                    // the last one in the list wins.
                    if (profilesDetails.is_parent != null && profilesDetails.is_parent == true) {
                        if (Power20Application.prefs != null) {
                            Power20Application.prefs!!.profileId = profilesDetails.id
                            Power20Application.prefs!!.profileAvatar = profilesDetails.icon
                            Power20Application.prefs!!.profileName = profilesDetails.name
                            Power20Application.prefs!!.profileAge = profilesDetails.age
                            Power20Application.prefs!!
                                .profileGender = profilesDetails.gender
                            Power20Application.prefs!!
                                .profileisParent = profilesDetails.is_parent
                        }
                    }
                }
                // These two writes sit inside the loop, so they repeat for every profile with the
                // same values. An empty profile list leaves planType and profileCount untouched.
                if (Power20Application.prefs != null) {
                    Power20Application.prefs!!.planType = userResponse.user!!.plan_type
                }
                if (Power20Application.prefs != null) {
                    Power20Application.prefs!!
                        .profileCount = userResponse.user!!.profile!!.size
                }
            }
        }

        // Because && binds tighter than ||, the admin screen opens either when a named role exists
        // and user_type is ADMIN, or when user_type is SUPER_ADMIN regardless of role. Both
        // comparisons ignore case.
        if (userResponse.user!!.user_role != null &&
            userResponse.user!!.user_role!!.name != null && userResponse.user!!.user_type.equals("ADMIN", true) ||
            userResponse.user!!.user_type.equals("SUPER_ADMIN", true)
        ) {
            Power20Application.prefs!!.isLoggedIn = true
            loginView.launchAdminScreen()
            Power20Application.prefs!!.isAdminUser = true
        } else if (userResponse.user!!.userWorkoutStage != null) {
            Power20Application.prefs!!.isAdminUser = false
            val workOutStages = userResponse.user!!.userWorkoutStage
            if (!workOutStages!!.isEmpty()) {
                Power20Application.prefs!!.isLoggedIn = true
                launchDashboard(userResponse)
            } else {
                loginView.launchChoosePregnancy()
            }
        } else launchDashboard(userResponse)
    }

    /**
     * Routes by profile count. Zero opens pregnancy selection without setting isLoggedIn; one or
     * more both set isLoggedIn and open profile switching. A null profile list launches nothing.
     */
    private fun launchDashboard(userResponse: UserResponse) {
        val profilesDetails = userResponse.user!!.profile
        if (profilesDetails != null) {
            when (profilesDetails.size) {
                0 ->
                    loginView.launchChoosePregnancy()
                1 -> {
                    Power20Application.prefs!!.isLoggedIn = true
                    loginView.launchSwitchProfile()
                }
                else -> {
                    Power20Application.prefs!!.isLoggedIn = true
                    loginView.launchSwitchProfile()
                }
            }
        }
    }


    /**
     * An inactive account goes to email verification and the progress indicator is left as is; any
     * other error hides progress and shows the text, if any.
     */
    private fun handleUserError(throwable: Throwable) {
        val error = ErrorParser.getError(throwable)
        if (error != null) {
            // The match ignores case, so "user is inactive" also routes to verification.
            if (error.equals("User is inactive", true)) {
                loginView.launchEmailVerification()
            } else {
                loginView.hideProgress()
                loginView.showAlert(error)
            }
        } else {
            loginView.hideProgress()
        }
    }

    /**
     * Only credentials whose login_type equals "facebook" exactly, with case, are acted on; any
     * other type does nothing. The credentials object and its email, login_type and
     * facebook_user_id must be non-null, or the !! calls throw.
     */
    fun handleSocialLoginResponse(socialLoginResponse: SocialLoginResponse) {
        if (socialLoginResponse.credentials!!.login_type.equals("facebook")) {
            loginView.oldUserMigration(
                socialLoginResponse.credentials!!.email!!,
                socialLoginResponse.credentials!!.login_type!!,
                socialLoginResponse.credentials!!.facebook_user_id!!
            )
            // The Facebook SDK session is logged out after the view has received the credentials.
            LoginManager.getInstance().logOut()
        }
    }

    /**
     * Messages are compared exactly and with case. A missing email and an inactive user both open
     * the email screen, and "User not found" starts new-user migration. Anything else, including a
     * null message, logs out of Facebook and shows the message if there is one.
     */
    fun handleSocialLoginError(throwable: Throwable) {
        val error = ErrorParser.getError(throwable)
        if (error != null && error.equals("Email id is mandatory")) {
            loginView.launchGetEmailScreen()
        } else if (error != null && error.equals("User is inactive")) {
            loginView.launchGetEmailScreen()
        } else if (error == "User not found") {
            loginView.newUserMigration()
        } else {
            LoginManager.getInstance().logOut()
            error?.let { loginView.showAlert(it) }
        }
    }


    /**
     * Clears the container from the most recent request call; clear() disposes its subscriptions
     * but leaves the container usable for later adds.
     */
    fun clearDisposable() {
        if (compositeDisposable != null)
            compositeDisposable?.clear()

    }
}
