/*
 * Runs the sign-up screen's logic. It checks the form input and sends either a sign-up or a
 * Facebook social-login request through NetworkClient, doing the network work on the io scheduler
 * and handling results on the main thread. It then writes the token, user, ids and profile fields
 * into Power20Application.prefs and tells SignUpView which screen to open next. When sign-up
 * carries a migrated Facebook id, a successful sign-up triggers a second login request that uses
 * the email and password cached by signup, so those fields must be set before handleUserResponse
 * runs. Every subscription is held in one CompositeDisposable, which clear() empties.
 */
package com.belrovia.ui.sigup.presenter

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
import com.belrovia.network.request.ProfileDetail
import com.belrovia.network.request.SignupRequest
import com.belrovia.network.request.UserRequest
import com.belrovia.network.response.SignUpResponse
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.ui.sigup.SignUpView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SignUpPresenterImpl(val signUpView: SignUpView, val context: Context) : SignUpPresenter {
    // One container for every request, so clear() reaches all of them.
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    /**
     * Cached by signup for the follow-up login in handleUserResponse; each signup call overwrites
     * them.
     */
    private var email: String? = null
    private var password: String? = null
    private var facebook_user_id: String? = null

    /**
     * There is no form validation and no progress indicator on this path; when offline, only the
     * network_error alert is shown and no request is made.
     */
    override fun socialLogin(socialLoginRequest: FacebookLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            val signupObservable = NetworkClient.getNetworkClient(context).socialLogin(socialLoginRequest)

            // Because subscribeOn applies to the upstream, the request still runs on io even
            // though it comes after observeOn, and both callbacks run on the main thread.
            compositeDisposable?.add(
                signupObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleSocialLoginResponse, this::handleSocialLoginError)
            )
        } else {
            val message = context.resources.getString(R.string.network_error)
            signUpView.showAlert(message)
        }
    }

    override fun signup(firstName: String, email: String, password: String, emailOptIn: Boolean, migrationloginType: String?, migrationfacebookuserId: String?) {
        if (NetworkUtils.isNetworkAvailable()) {
            // These are stored before validation, so a call that fails validation still replaces
            // the previously cached values.
            this@SignUpPresenterImpl.email = email
            this@SignUpPresenterImpl.password = password
            // A null migrationfacebookuserId makes handleUserResponse skip the follow-up login and
            // report success directly.
            facebook_user_id = migrationfacebookuserId

            if (validations(firstName, email, password)) {
                signUpView.showProgress()
                // Written before the request is sent, so the value is set whether or not sign-up
                // later succeeds.
                Power20Application.prefs?.profileAgeTemp = 20
                val request = SignupRequest(firstName, email, password, emailOptIn, migrationloginType, migrationfacebookuserId)
                val signupObservable = NetworkClient.getNetworkClient(context).signUp(request)

                compositeDisposable?.add(
                    signupObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleUserResponse, this::handleUserError)
                )
            }
        } else {
            val message = context.resources.getString(R.string.network_error)
            signUpView.showAlert(message)
        }
    }

    // With a migrated Facebook id the new account is logged in right away with the entered credentials
    private fun handleUserResponse(signUpResponse: SignUpResponse?) {
        if (email != null && password != null && facebook_user_id != null) {
            val request = UserRequest(email!!, password!!)
            val loginObservable = NetworkClient.getNetworkClient(context).login(request)

            compositeDisposable?.add(
                loginObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleLoginSuccess, this::handleLoginFail)
            )

        } else {
            signUpView.onSignupSuccess()
        }
    }


    /**
     * Fields are stored one by one, so a response with a token but no user still saves the token.
     */
    private fun handleLoginSuccess(response: UserResponse?) {
        if (response != null) {
            if (response.accessToken != null) {
                Power20Application.prefs!!.accessToken = response.accessToken?.id
            }

            if (response.user != null) {
                Power20Application.prefs!!.setUser(response.user)
                if (response.user?.id != null) {
                    Power20Application.prefs!!.userId = response.user?.id
                }
                // Only the first entry of userMobileApplications is used, and only when the list
                // is non-empty and that entry has a non-null mobile_application_id.
                if (response.user?.userMobileApplications != null && response.user?.userMobileApplications?.isEmpty()!! == false && response.user?.userMobileApplications?.get(0) != null && response.user?.userMobileApplications?.get(0)!!.mobile_application_id != null) {
                    Power20Application.prefs!!.applicationId = response.user?.userMobileApplications?.get(0)!!.mobile_application_id

                }
            }

            if (response.user != null) {
                if (response.user!!.profile != null) {
                    val profileList: List<ProfileDetail?> = response.user!!.profile!!
                    if (profileList != null) {
                        // Each profile with is_parent true overwrites the profile prefs, so with
                        // two parent profiles the later one in the list wins; planType is
                        // rewritten once per entry with the same value.
                        for (profile in profileList) {
                            if (profile != null) {
                                if (profile.is_parent != null && profile.is_parent == true) {
                                    val prefs = Power20Application.prefs
                                    if (prefs != null) {
                                        prefs.profileId = profile.id
                                        prefs.profileAvatar = profile.icon
                                        prefs.profileName = profile.name
                                        prefs.profileAge = profile.age
                                        prefs.profileGender = profile.gender
                                        prefs.profileisParent = profile.is_parent
                                    }
                                }

                            }
                            Power20Application.prefs?.planType = response.user!!.plan_type

                        }
                    }
                }
                // Because && binds tighter than ||, a SUPER_ADMIN user_type matches even without a
                // user_role, while ADMIN also needs a role with a non-null name.
                if (response.user?.user_role != null && response.user?.user_role?.name != null && response.user?.user_type.equals("ADMIN", true) || response.user?.user_type.equals("SUPER_ADMIN", true)) {
                    Power20Application.prefs!!.isLoggedIn = true
                    Power20Application.prefs!!.isAdminUser = true
                } else

                    if (response.user!!.userWorkoutStage != null) {
                        Power20Application.prefs!!.isAdminUser = false
                        if (response.user!!.userWorkoutStage!!.isEmpty() == false) {
                            Power20Application.prefs!!.isLoggedIn = true
                            launchDashboard(response)
                        } else {
                            signUpView.launchChoosePregnancy()
                        }
                    } else {
                        launchDashboard(response)
                    }
            }
        }
    }

    private fun launchDashboard(response: UserResponse) {
        // A null profile list returns here with no navigation at all. A size of 0 opens
        // choose-pregnancy without logging in, and any size of 1 or more (for example 3, which
        // falls to else) logs in and opens switch-profile.
        val size = response.user!!.profile?.size ?: return
        when (size) {
            0 -> {
                signUpView.launchChoosePregnancy()
            }
            1 -> {
                Power20Application.prefs!!.isLoggedIn = true
                signUpView.launchSwitchProfile()
            }
            else -> {
                Power20Application.prefs!!.isLoggedIn = true
                signUpView.launchSwitchProfile()
            }
        }
    }

    /**
     * If ErrorParser returns null, this handler neither hides the progress indicator nor shows an
     * alert.
     */
    private fun handleLoginFail(error: Throwable) {

        ErrorParser.getError(error)?.let {
            signUpView.hideProgress()
            signUpView.showAlert(it)
        }
    }

    private fun handleUserError(error: Throwable) {

        ErrorParser.getError(error)?.let {
            signUpView.hideProgress()
            signUpView.showAlert(it)
        }
    }

    /**
     * Checks run in order: first name, empty email, email format, then empty password, and only
     * the first failure is shown. With an empty first name and the email "bad", only
     * firstname_empty appears; an empty message means the input passed.
     */
    private fun validations(firstName: String, email: String, password: String): Boolean {
        var errorMessage = ""

        errorMessage = if (firstName.isEmpty()) {
            context.resources.getString(R.string.firstname_empty)
        } else if (email.isEmpty()) {
            context.resources.getString(R.string.email_empty)
        } else if (!Validations.isEmailValid(email)) {
            context.resources.getString(R.string.email_invalid)
        } else if (password.isEmpty()) {
            context.resources.getString(R.string.password_empty)

        } else {
            ""
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            signUpView.showAlert(errorMessage)
            return false
        }
        return true
    }

    /**
     * Public so it can be passed as a method reference to subscribe. Nothing is stored unless
     * accessToken is non-null, and navigation happens only when both user and userWorkoutStage are
     * present.
     */
    fun handleSocialLoginResponse(socialLoginResponse: SocialLoginResponse) {
        if (socialLoginResponse.accessToken != null) {
            if (socialLoginResponse.accessToken != null) {
                Power20Application.prefs!!.accessToken = socialLoginResponse.accessToken?.id
            }
            if (socialLoginResponse.user != null) {
                Power20Application.prefs!!.setUser(socialLoginResponse.user)
                if (socialLoginResponse.user?.id != null) {
                    Power20Application.prefs!!.userId = socialLoginResponse.user?.id


                }
                if (socialLoginResponse.user?.userMobileApplications != null && socialLoginResponse.user?.userMobileApplications?.isEmpty()!! == false && socialLoginResponse.user?.userMobileApplications?.get(0) != null && socialLoginResponse.user?.userMobileApplications?.get(0)!!.mobile_application_id != null) {
                    Power20Application.prefs!!.applicationId = socialLoginResponse.user?.userMobileApplications?.get(0)!!.mobile_application_id

                }
            }
            if (socialLoginResponse.user != null && socialLoginResponse.user!!.userWorkoutStage != null) {
                // A non-empty stage list logs the user in and opens the dashboard directly, with
                // no profile-count check, unlike the email sign-up path.
                if (socialLoginResponse.user!!.userWorkoutStage!!.isEmpty() == false) {
                    Power20Application.prefs!!.isLoggedIn = true
                    signUpView.launchDashboard()
                } else {
                    signUpView.launchChoosePregnancy()
                }
            }
        }
    }

    fun handleSocialLoginError(error: Throwable) {
        val errorMessage = ErrorParser.getError(error)
        // Both server messages are matched by exact text and send the user to the email screen.
        // Any other error logs out of the Facebook session through LoginManager, then shows the
        // message if there is one.
        if (errorMessage != null && errorMessage == "Email id is mandatory") {
            signUpView.launchGetEmailScreen()
        } else if (errorMessage != null && errorMessage == "User is inactive") {
            signUpView.launchGetEmailScreen()
        } else {
            LoginManager.getInstance().logOut()
            if (errorMessage != null) {
                signUpView.showAlert(errorMessage)
            }
        }

    }

    /**
     * Disposes every pending request so that no callback reaches the view, while leaving the
     * container able to accept new subscriptions.
     */
    fun clear() {
        compositeDisposable?.clear()
    }


}
