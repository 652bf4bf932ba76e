/*
 * Runs the sign-in screen and implements LoginView, so that LoginPresenterImpl can send the user
 * to the next screen and show progress, alerts and migration dialogs. Email and password logins go
 * straight to presenter.login. Facebook login goes through LoginManager, whose result comes back
 * through onActivityResult into callbackManager; a Graph "me" request then builds a
 * FacebookLoginRequest for presenter.socialLogin. Instagram sign-in starts InstagramLoginActivity
 * for a result, and onInstagramUserDetailsSuccess turns the fetched details into an
 * InstaLoginRequest for presenter.instagramLogin. The presenter is created in onCreate, so every
 * click handler that reaches it can only run after it exists.
 */
package com.belrovia.ui.sigin

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.emailverification.EmailVerificationActivity
import com.belrovia.ui.forgotpassword.ForgotPasswordActivity
import com.belrovia.ui.profile.ProfileActivity
import com.belrovia.ui.profilesettings.SwitchProfilesActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigin.instagram.InstagramLoginActivity
import com.belrovia.ui.sigin.presenter.LoginPresenterImpl
import com.belrovia.ui.sigup.SignUpActivity

import org.json.JSONException

class LoginActivity : BaseActivity(),LoginView
{
    // Created anew on each Facebook login attempt; it stays null until then, and onActivityResult
    // forwards results only when it is set.
    var callbackManager : CallbackManager? =null
    // A single instance is created in initViewsFbw and shown by both migration callbacks, so
    // arguments set by oldUserMigration stay on it for any later show.
    var migrationDialogFragment : MigrationDialogFragment? = null
    private lateinit var presenter: LoginPresenterImpl
    private val MIGRATION_DIALOG = "MIGRATION_DIALOG"
    private val GET_EMAIL_CODE = 101
    private val INSTAGRAM_LOGIN_CODE = 102

    override fun launchAdminScreen() {
        val mIntent = Intent(this, WorkoutStagesActivity::class.java)
        launchActivityAsNewTask(mIntent)
    }

    // Reads the credentials from the email and password fields (not etEmail/etPass) and tags the
    // intent with comingFrom "SignUp" for the verification screen.
    override fun launchEmailVerification() {
        val mIntent = Intent(this, EmailVerificationActivity::class.java)
        mIntent.putExtra(IntentConstants.EMAIL,findViewById<EditText>(R.id.email).text.toString())
        mIntent.putExtra(IntentConstants.PASSWORD,findViewById<EditText>(R.id.password).text.toString())
        mIntent.putExtra("comingFrom","SignUp")
        launchActivityAsNewTask(mIntent)


    }


    override fun launchChoosePregnancy() {
        val mIntent = Intent(this, ProfileActivity::class.java)
        launchActivityAsNewTask(mIntent)
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }


    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    companion object
    {
        private const val TAG : String = "LoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sigin)
        // This runs before presenter is assigned below; that is fine because its listeners only
        // read presenter when clicked.
        initViewsFbw()

        findViewById<RelativeLayout>(R.id.rlFbButton)
                .setOnClickListener {
                    callFacebookLogin()
                }
        findViewById<RelativeLayout>(R.id.rlInsta)
                .setOnClickListener {

                    val intent = Intent(this, InstagramLoginActivity::class.java)
                    startActivityForResult(intent, INSTAGRAM_LOGIN_CODE)
                }
        findViewById<View>(R.id.btnBack)
                .setOnClickListener {

                    onBackPressed()
                }
        // Uses a safe call because this layout may not contain ivBack; the same holds for every
        // later optional lookup.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
          onBackPressed()
        }
        presenter = LoginPresenterImpl(this, applicationContext)

        findViewById<Button>(R.id.signin)
                .setOnClickListener {
                    presenter.login(findViewById<EditText>(R.id.email).text.toString(),
                            findViewById<EditText>(R.id.password).text.toString())

                }
        findViewById<TextView>(R.id.forgot_password)
                .setOnClickListener {
                    launchActivity(Intent(this, ForgotPasswordActivity::class.java))
                }
        findViewById<TextView>(R.id.tv_welcomeback_text)?.visibility = View.GONE


    }
    // Wires a second set of controls (fabs, etEmail/etPass, btnNext and others), each found with a
    // safe call, so whichever of them the inflated layout lacks is skipped without error.
    private fun initViewsFbw() {

        migrationDialogFragment = MigrationDialogFragment()

        findViewById<FloatingActionButton>(R.id.fabFb)?.setOnClickListener {
            // The last argument picks which red-span layout is applied to the message: true for
            // Facebook, false for Instagram.
            showSocialAlert(this, resources.getString(R.string.facebook_alert), resources.getString(R.string.facebook_head), true)
        }
        findViewById<FloatingActionButton>(R.id.fabInsta)?.setOnClickListener {
            showSocialAlert(this, resources.getString(R.string.insta_alert), resources.getString(R.string.insta_head), false)

        }
        findViewById<Button>(R.id.btnNext)?.setOnClickListener {
            presenter.login(findViewById<EditText>(R.id.etEmail)?.text.toString(),
                    findViewById<EditText>(R.id.etPass)?.text.toString())
        }
        findViewById<TextView>(R.id.tvForgotPass)?.setOnClickListener {
            launchActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        findViewById<TextView>(R.id.tvJoinUs)?.setOnClickListener {
           launchActivity(Intent(this, SignUpActivity::class.java))
        }
    }
    override fun showAlert(message: String) {
        alert(message)
    }

    override fun launchDashboard() {

        val mIntent = Intent(this, DashboardActivity::class.java)
        launchActivityAsNewTask(mIntent)
    }



    override fun launchSwitchProfile() {

        val mIntent = Intent(this, SwitchProfilesActivity::class.java)
        mIntent.putExtra("IAM_FROM", "LOGIN_SCREEN")
        launchActivityAsNewTask(mIntent)
    }



    // The !! calls throw if the response has no data, so this must only be called with a filled
    // response.
    override fun onInstagramUserDetailsSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse) {
        var instaLoginRequest = InstaLoginRequest(instagramUserDetailsResponse.data!!.id)
        // emailId starts empty and is public, so whatever another caller stored there is the email
        // sent with the Instagram login.
        instaLoginRequest.email = emailId
        instaLoginRequest.first_name = instagramUserDetailsResponse.data!!.username
        instaLoginRequest.login_type = "instagram"

        presenter.instagramLogin(instaLoginRequest)
    }
    private fun callFacebookLogin() {
        // Forces the web-view login flow rather than any other LoginBehavior.
        LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_VIEW_ONLY
        callbackManager = CallbackManager.Factory.create()
        // The callback is registered after the login call; both are on the same LoginManager and
        // the result only arrives later through onActivityResult, so it is still received.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))

        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                graphLoginRequest(false)
            }

            override fun onCancel() {
                // Logging out on cancel clears any partial session, so the next attempt starts
                // fresh.
                LoginManager.getInstance().logOut()
                Log.d(TAG, "Facebook onCancel.")

            }

            override fun onError(error: FacebookException) {
                Log.d(TAG, "Facebook onError.")
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands every result to the Facebook SDK; without this the FacebookCallback above never
        // fires.
        callbackManager?.onActivityResult(requestCode, resultCode, data)

    }
    // Its signature matches an XML onClick handler; it opens the dashboard directly without
    // calling the presenter.
    fun onSiginbtnClick(view: View) {
        startActivity(Intent(this,DashboardActivity::class.java))
    }

    // Builds the social login payload from the Graph "me" response. If an email is present it is
    // marked verified. Otherwise the email is sent as an empty string, which leaves the presenter
    // to decide on the missing-email path.
    protected  fun graphLoginRequest(isEmailPresent: Boolean) {
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { `object`, response ->
            try {
                if(`object`.has("email")) {
                    val id = `object`.getString("id")
                    var facebookDetails = FacebookLoginRequest(id)
                    facebookDetails.email = `object`.getString("email")
                    facebookDetails.login_type = "facebook"
                    if (`object`.has("first_name")) facebookDetails.first_name = `object`.getString("first_name")
                    facebookDetails.set_email_verified(true)

                    presenter.socialLogin(facebookDetails)
                }else{
                    val id = `object`.getString("id")
                    var facebookDetails = FacebookLoginRequest(id)
                    facebookDetails.login_type = "facebook"
                    if (`object`.has("first_name")) facebookDetails.first_name = `object`.getString("first_name")
                    facebookDetails.email = ""

                    presenter.socialLogin(facebookDetails)
                }

            } catch (jsonException: JSONException) {
                jsonException.printStackTrace()
            }
        }
        val parameters = Bundle()
        // The requested field list decides which keys the callback can find, including "email" and
        // "first_name".
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        request.parameters = parameters
        request.executeAsync()
    }

    // Repeats the Graph "me" request, but instead of logging in it passes the partial
    // FacebookLoginRequest (id and optional first name, no email) to GetEmailActivity so that the
    // user can supply an email.
    override fun launchGetEmailScreen() {
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { `object`, response ->
            try {
                 val id = `object`.getString("id")
                var facebookDetails = FacebookLoginRequest(id)
                facebookDetails.login_type = "facebook"
                if (`object`.has("first_name")) facebookDetails.first_name = `object`.getString("first_name")
                var mIntent = Intent(this,GetEmailActivity::class.java)
                mIntent.putExtra("LOGIN_TYPE","facebook")
                mIntent.putExtra("FB_DETAILS", facebookDetails)
                startActivity(mIntent)
            } catch (jsonException: JSONException) {
                jsonException.printStackTrace()
            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        request.parameters = parameters
        request.executeAsync()

    }

    // Shows the shared migration dialog without setting new arguments.
    override fun newUserMigration() {
        migrationDialogFragment?.show(supportFragmentManager, MIGRATION_DIALOG)

    }

    // Hands the email, login type and Facebook id to the dialog through its arguments before
    // showing it under the MIGRATION_DIALOG tag.
    override fun oldUserMigration(email: String?, loginType: String, facebookUserId: String?) {
        val args = Bundle()
        args.putString("email", email)
        args.putString("login_type",loginType)
        args.putString("facebook_user_id", facebookUserId)
        migrationDialogFragment?.arguments = args
        migrationDialogFragment?.show(supportFragmentManager, MIGRATION_DIALOG)
    }
    // Shows the shared instagram_alert layout with the given title and message. It cannot be
    // cancelled by back or an outside tap; only the close icon or OK dismisses it. Nothing is
    // shown if context is null.
    private fun showSocialAlert(context: Context?, message: String, title: String, isFacebook: Boolean) {

        context?.let {
            val dialogBuilder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(R.layout.instagram_alert, null)
            dialogBuilder.setView(dialogView)
            val alertDialog = dialogBuilder.create()
            alertDialog.setCancelable(false)
            // Insets a transparent background by 60 px left and right and 20 px top and bottom, so
            // the custom layout floats with margins.
            val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60, 20, 60, 20)
            alertDialog.window?.setBackgroundDrawable(inset)

            dialogView.findViewById<TextView>(R.id.tvAlertHead).text = title
            if(isFacebook) {
                val tvMessage = dialogView.findViewById<TextView>(R.id.tvAlertContent)
                customFacebookTextView(tvMessage, message)

            } else {
                val tvMessage = dialogView.findViewById<TextView>(R.id.tvAlertContent)
                customInstaTextView(tvMessage, message)

            }
            dialogView.findViewById<ImageView>(R.id.ivAlertClose).setOnClickListener {
                alertDialog.cancel()
            }

            dialogView.findViewById<Button>(R.id.btnOk).setOnClickListener {
                alertDialog.cancel()
            }
            alertDialog.show()
            // The width is set after show() so that it applies to the window as shown, stretching
            // the dialog to the full screen width.
            alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
    // Colours fixed character ranges red; each end offset must not exceed the message length, so
    // the longest range needs a message of at least 535 characters.
    private fun customInstaTextView(views: TextView, data: String) {
        val text: Spannable = SpannableStringBuilder(data)
        text.setSpan(ForegroundColorSpan(Color.RED), 276, 286, 0)
        text.setSpan(ForegroundColorSpan(Color.RED), 299, 354, 0)
        text.setSpan(ForegroundColorSpan(Color.RED), 515, 535, 0)
        views.setText(text, TextView.BufferType.SPANNABLE)
    }

    // Same as customInstaTextView but with Facebook-specific ranges; the longest range needs a
    // message of at least 481 characters.
    private fun customFacebookTextView(views: TextView, data: String) {
        val text: Spannable = SpannableStringBuilder(data)
        text.setSpan(ForegroundColorSpan(Color.RED), 223, 232, 0)
        text.setSpan(ForegroundColorSpan(Color.RED), 246, 301, 0)
        text.setSpan(ForegroundColorSpan(Color.RED), 462, 481, 0)
        views.setText(text, TextView.BufferType.SPANNABLE)
    }

    var emailId = ""
}
