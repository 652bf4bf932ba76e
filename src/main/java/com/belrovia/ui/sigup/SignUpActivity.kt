/*
 * Runs the sign-up screen. It offers two email forms, a Facebook login and an Instagram entry
 * point, and hands every sign-up attempt to SignUpPresenterImpl. Both forms call presenter.signup.
 * The Facebook path goes through LoginManager and then a Graph "me" request, which builds a
 * FacebookLoginRequest for presenter.socialLogin. The presenter answers through the SignUpView
 * callbacks below, which show progress, show alerts or start the next screen. Migration extras
 * from the launching intent are read first so they can prefill the form and be passed on to the
 * presenter.
 */
package com.belrovia.ui.sigup

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.emailverification.EmailVerificationActivity
import com.belrovia.ui.myaccount.WebViewActivity
import com.belrovia.ui.profile.ProfileActivity
import com.belrovia.ui.profilesettings.SwitchProfilesActivity
import com.belrovia.ui.sigin.TermsAndConditionActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigin.instagram.InstagramLoginActivity
import com.belrovia.ui.sigup.presenter.SignUpPresenterImpl

import java.util.Arrays

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException

class SignUpActivity : BaseActivity(), SignUpView {
    /**
     * Each instance of this activity has its own presenter. onCreate makes it and onDestroy clears
     * it.
     */
    private lateinit var presenter: SignUpPresenterImpl
    /**
     * Stays null until the first Facebook tap, so onActivityResult forwards results to it only
     * after a login has started.
     */
    var callbackManager: CallbackManager? = null
    var username: String? = null
    var emailId: String = ""
    private val GET_EMAIL_CODE = 101
    /**
     * Request code sent with the Instagram intent; onActivityResult hands every request code to
     * callbackManager.
     */
    private val INSTAGRAM_LOGIN_CODE = 102
    /**
     * The three migration fields are set by receiveExtras and are null when the extra is absent;
     * the email prefills the form, and the type and user id go into signup.
     */
    var migrationEmail: String? = null
    var migrationLoginType: String? = null
    var migrationfacebookuserId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Needs API 23 (M) or later for the light status bar flag; older devices keep the default
        // bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.white)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // Must run before initFullbodyWorkout, which reads migrationEmail; the presenter is
        // created before any click listener can fire.
        receiveExtras()
        presenter = SignUpPresenterImpl(this, applicationContext)
        initFullbodyWorkout()
        // The string must contain "terms" with a "." somewhere after it, or the span range is
        // invalid. For example, "Accept terms." gives termsStart=7 and termsEnd=12, so the link
        // covers "terms".
        var text = getString(R.string.TermsandCondition)
        val termsStart=text.indexOf ("terms")
        val termsEnd=text.indexOf (".")
        val ss = SpannableString(text)
        findViewById<View>(R.id.btnBack).setOnClickListener { onBackPressed() }
        // Opens WebViewActivity with the page passed as the "url" extra; updateDrawState keeps the
        // default link styling and only sets the colour to blue.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@SignUpActivity, WebViewActivity::class.java)
                intent.putExtra("url","https://acmefitness.example/terms/")

                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
            }
        }

        ss.setSpan(clickableSpan, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.signup_text).text = ss
        // Without LinkMovementMethod, taps on a ClickableSpan are not delivered to onClick.
        findViewById<TextView>(R.id.signup_text).movementMethod = LinkMovementMethod.getInstance()
        findViewById<Button>(R.id.signup)?.setOnClickListener {
            // The first form passes null as the login type but still forwards any migration
            // Facebook id.
            presenter.signup(findViewById<EditText>(R.id.first_name).text.toString(),
                    findViewById<EditText>(R.id.email).text.toString(),
                    findViewById<EditText>(R.id.password).text.toString(),
                    findViewById<CheckBox>(R.id.email_opt_in).isChecked, null, migrationfacebookuserId)
        }
        findViewById<RelativeLayout>(R.id.rlFacebook)?.setOnClickListener {
             callFacebookLogin()
        }
        findViewById<RelativeLayout>(R.id.rlInstaLogin)?.setOnClickListener {
            startActivityForResult(Intent(this, InstagramLoginActivity::class.java), INSTAGRAM_LOGIN_CODE)
        }
         findViewById<TextView>(R.id.tv_welcomeback_text)?.visibility=View.GONE
         customTextView(findViewById<TextView>(R.id.tvConfirmEmail))
    }

    /**
     * Offsets are taken from the builder's length right after appending the phrase, so both spans
     * cover exactly it: the 30-character prefix plus 20 characters gives start 30 and end 50. The
     * disclaimer is appended only after the spans are set.
     */
    private fun customTextView(view: TextView) {
        val spanTxt = SpannableStringBuilder(
            "By signing up, I agree to the "
        )
        spanTxt.append("terms and conditions")
        spanTxt.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@SignUpActivity,
                        TermsAndConditionActivity::class.java
                    )
                )
            }
        }, spanTxt.length - "terms and conditions".length, spanTxt.length, 0)
        spanTxt.setSpan(ForegroundColorSpan(Color.RED), spanTxt.length - "terms and conditions".length, spanTxt.length, 0);
        spanTxt.append(". Acme Fitness is not liable for any injuries resulting from using this app.")
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spanTxt, TextView.BufferType.SPANNABLE)
    }
    private fun receiveExtras() {
        // getStringExtra returns null for a missing key, which leaves the matching field null.
        migrationEmail = intent.getStringExtra("MIGRATION_EMAIL")
        migrationLoginType = intent.getStringExtra("MIGRATION_LOGIN_TYPE")
        migrationfacebookuserId=intent.getStringExtra("MIGRATION_FACEBOOK_USER_ID")
    }



    private fun initFullbodyWorkout() {

        //log out in case there is old data of auth token
        GlobalScope.launch {
            if (!Power20Application.prefs?.getName().isNullOrEmpty() && !Power20Application.prefs?.getAuthToken().isNullOrEmpty())
                Power20Application.prefs?.clear()
        }
        // This view's selected state is toggled by hand and stands in for a checked state; btnNext
        // reads it as the opt-in.
        findViewById<View>(R.id.checkBoxFBW)?.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        // A migrating user keeps the email from the intent, so the field is filled and disabled.
        if (migrationEmail != null) {
            findViewById<EditText>(R.id.etEmailFBW)?.setText(migrationEmail)
            findViewById<EditText>(R.id.etEmailFBW)?.isEnabled = false
        }
        findViewById<Button>(R.id.btnNext)?.setOnClickListener {
            // If a view is missing, the safe call gives null and toString() turns it into the text
            // "null".
            val name = findViewById<EditText>(R.id.etNameFBW)?.text.toString()
            val email = findViewById<EditText>(R.id.etEmailFBW)?.text.toString()
            val password = findViewById<EditText>(R.id.etPassFBW)?.text.toString()
            val optIn = findViewById<View>(R.id.checkBoxFBW)?.isSelected ?: false
            presenter.signup(name, email, password, optIn, migrationLoginType, migrationfacebookuserId)
        }

        findViewById<View>(R.id.btnBack)?.setOnClickListener { onBackPressed() }
    }

    /**
     * The presenter is cleared before the activity is torn down.
     */
    override fun onDestroy() {
        presenter.clear()
        super.onDestroy()
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    private fun callFacebookLogin() {
        // A new CallbackManager is created on each tap. Registering the callback after
        // logInWithReadPermissions still works, because the result only arrives later through
        // onActivityResult.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY)
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "email"))

        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                graphLoginRequest()
            }

            // Cancelling logs out of the SDK session.
            override fun onCancel() {
                LoginManager.getInstance().logOut()
            }

            override fun onError(error: FacebookException) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, so the Facebook SDK can pick out its own request and call the
        // registered callback.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    protected fun graphLoginRequest() {
        // Fetches the listed profile fields with the current token. When "email" is present, the
        // request is marked email-verified. Otherwise it carries an empty email. Both cases go to
        // presenter.socialLogin.
        val accessToken = AccessToken.getCurrentAccessToken()
        val requestMe = GraphRequest.newMeRequest(accessToken) { me, response ->
            // An error response carries no JSON object.
            if (me == null) return@newMeRequest
            try {
                if (me.has("email")) {
                    // getString throws JSONException when "id" is missing; the catch below handles
                    // it, so loginRequest is non-null when the !! is reached.
                    val loginRequest = me.getString("id")?.let { FacebookLoginRequest(it) }
                    loginRequest?.email = me.getString("email")
                    loginRequest?.login_type = "facebook"
                    if (me.has("first_name")) {
                        loginRequest?.first_name = me.getString("first_name")
                    }
                    loginRequest?.set_email_verified(true)
                    presenter.socialLogin(loginRequest!!)
                } else {
                    val loginRequest = me.getString("id")?.let { FacebookLoginRequest(it) }
                    loginRequest?.login_type = "facebook"
                    if (me.has("first_name")) {
                        loginRequest?.first_name = me.getString("first_name")
                    }
                    loginRequest?.email = ""
                    presenter.socialLogin(loginRequest!!)
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        requestMe.setParameters(parameters)
        requestMe.executeAsync()
    }

    /**
     * Repeats the profile fetch, but sends only the id, login type and first name, as the
     * "FB_DETAILS" extra, to GetEmailActivity so the user can supply an email.
     */
    override fun launchGetEmailScreen() {
        val accessToken = AccessToken.getCurrentAccessToken()
        val requestMe = GraphRequest.newMeRequest(accessToken) { me, response ->
            // An error response carries no JSON object.
            if (me == null) return@newMeRequest
            try {
                val loginRequest = me.getString("id")?.let { FacebookLoginRequest(it) }
                loginRequest?.login_type = "facebook"
                if (me.has("first_name")) {
                    loginRequest?.first_name = me.getString("first_name")
                }
                this@SignUpActivity.startActivity(Intent(this@SignUpActivity, GetEmailActivity::class.java).apply {
                    putExtra("LOGIN_TYPE", "facebook")
                    putExtra("FB_DETAILS", loginRequest)
                })
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        requestMe.setParameters(parameters)
        requestMe.executeAsync()
    }

    override fun launchSwitchProfile() {
        val intent = Intent(this, SwitchProfilesActivity::class.java)
        // "IAM_FROM" tells SwitchProfilesActivity which screen opened it.
        intent.putExtra("IAM_FROM","LOGIN_SCREEN")
        launchActivityAsNewTask(intent)
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    /**
     * Reads the second form's fields. The name is saved to both profileNameTemp and profileName,
     * and the email and password go to the verification screen.
     */
    override fun onSignupSuccess() {
        val name = findViewById<EditText>(R.id.etNameFBW)?.text.toString()
        Power20Application.prefs?.profileNameTemp=name
        Power20Application.prefs?.profileName=name
        val intent = Intent(this, EmailVerificationActivity::class.java)
        intent.putExtra(IntentConstants.EMAIL,findViewById<EditText>(R.id.etEmailFBW).text.toString())
        intent.putExtra(IntentConstants.PASSWORD,findViewById<EditText>(R.id.etPassFBW).text.toString())
        launchActivityAsNewTask(intent)
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun launchDashboard() {
        // Like the other launches, this starts the next screen as a new task through BaseActivity.
        launchActivityAsNewTask(Intent(this, DashboardActivity::class.java))
    }

    override fun launchChoosePregnancy() {
        launchActivityAsNewTask(Intent(this, ProfileActivity::class.java))
    }

}
