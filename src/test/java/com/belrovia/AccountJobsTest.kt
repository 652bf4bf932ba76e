/*
 * Robolectric tests that drive the account screens end to end: onboarding links, email sign-up
 * with PIN verification, login including the admin route, forgot and reset password, error replies
 * and session expiry. Each test opens real activities through AppDriver, types into fields and
 * clicks, lets work settle, then checks the activity in front, the latest alert message, spinner
 * visibility and stored prefs. email() gives each test a fresh account on the BackendServer, and
 * server.lastPin returns the PIN last issued for an address so tests can type it.
 */
package com.belrovia

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belrovia.common.IntentConstants
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.UserRequest
import com.belrovia.start.AppDriver
import com.belrovia.stubs.server.BackendServer
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.emailverification.EmailVerificationActivity
import com.belrovia.ui.forgotpassword.ForgotPasswordActivity
import com.belrovia.ui.forgotpassword.presenter.ForgotPasswordPresenterImpl
import com.belrovia.ui.myaccount.WebViewActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.profile.ProfileActivity
import com.belrovia.ui.resetpassword.ResetPasswordActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.sigin.TermsAndConditionActivity
import com.belrovia.ui.sigup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = AppDriver.server
    private val prefs get() = Power20Application.prefs!!
    /**
     * nanoTime differs between calls, so each test signs up a new address that never collides with
     * accounts left on the shared server.
     */
    private fun email() = "t${System.nanoTime()}@x.example"
    private fun open(c: Class<*>) = AppDriver.run(Intent(app, c))
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Clicks the view, passes the activity and 1500 to AppDriver.settle, and returns the activity
     * it gives back, so a test can check where the click led, including staying put.
     */
    private fun Activity.tap(id: Int): Activity {
        findViewById<View>(id).performClick()
        return AppDriver.settle(this, 1500)
    }
    /**
     * Message text of the most recently shown dialog. It throws when no dialog has appeared yet,
     * so call it only after an action that shows an alert.
     */
    private fun alert() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_alert_message).text.toString()
    private fun str(id: Int) = app.getString(id)
    /**
     * Clicks the one clickable span in the view's text and returns the next activity start the app
     * recorded; single() fails unless there is exactly one span.
     */
    private fun Activity.span(id: Int): Intent {
        val tv = findViewById<TextView>(id)
        (tv.text as Spanned).getSpans(0, tv.text.length, ClickableSpan::class.java).single().onClick(tv)
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Fills all three fields, clicks checkBoxFBW and taps next, returning the resulting screen.
     * The default Secret-1 is the password later steps type to log in.
     */
    private fun signUp(email: String, password: String = "Secret-1"): Activity {
        val s = open(SignUpActivity::class.java)
        s.type(R.id.etNameFBW, "Tess"); s.type(R.id.etEmailFBW, email); s.type(R.id.etPassFBW, password)
        s.findViewById<View>(R.id.checkBoxFBW).performClick()
        return s.tap(R.id.btnNext)
    }

    private fun login(email: String, password: String): Activity {
        val l = open(LoginActivity::class.java)
        l.type(R.id.email, email); l.type(R.id.password, password)
        return l.tap(R.id.signin)
    }

    @Test
    fun onboardingLeadsToLoginAndSignUp() {
        val onboarding = open(OnboardingActivity::class.java)
        val login = onboarding.tap(R.id.btnLogin)
        assertTrue(login is LoginActivity)
        assertTrue(onboarding.tap(R.id.btnSignUp) is SignUpActivity)
        assertTrue(login.tap(R.id.tvJoinUs) is SignUpActivity)
        assertTrue(login.tap(R.id.forgot_password) is ForgotPasswordActivity)
    }

    @Test
    fun signUpByEmailOpensVerification() {
        val email = email()
        val s = signUp(email)
        assertTrue(s is EmailVerificationActivity)
        assertEquals(email, s.intent.getStringExtra(IntentConstants.EMAIL))
        assertEquals("Secret-1", s.intent.getStringExtra(IntentConstants.PASSWORD))
        assertTrue(s.findViewById<TextView>(R.id.tvConfirmEmail).text.endsWith(email))
        assertNotNull(server.lastPin(email))
        assertEquals("Tess", prefs.profileName)
    }

    @Test
    fun signUpChecksFieldsAndShowsServerErrorAndLinks() {
        val s = open(SignUpActivity::class.java)
        s.tap(R.id.btnNext)
        assertEquals(str(R.string.firstname_empty), alert())
        s.type(R.id.etNameFBW, "Tess"); s.type(R.id.etEmailFBW, "tess@"); s.type(R.id.etPassFBW, "Secret-1")
        s.tap(R.id.btnNext)
        assertEquals(str(R.string.email_invalid), alert())
        s.type(R.id.etEmailFBW, BackendServer.ADMIN_EMAIL)
        assertTrue(s.tap(R.id.btnNext) is SignUpActivity)
        assertEquals("Email id already exists", alert())
        assertEquals(View.GONE, s.findViewById<View>(R.id.progress).visibility)
        val terms = s.span(R.id.signup_text)
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        assertTrue(terms.getStringExtra("url")!!.contains("terms"))
        assertEquals(TermsAndConditionActivity::class.java.name, s.span(R.id.tvConfirmEmail).component!!.className)
    }

    @Test
    fun pinVerificationLogsInAndOpensProfile() {
        val email = email()
        val v = signUp(email)
        v.tap(R.id.proceed)
        assertEquals(str(R.string.pin_empty), alert())
        val first = server.lastPin(email)!!
        // A wrong PIN is the issued one plus one, modulo 10000: 1234 gives 1235, and 9999 wraps to
        // 0.
        v.type(R.id.pin, ((first.toInt() + 1) % 10000).toString())
        v.tap(R.id.proceed)
        assertEquals("Invalid PIN", alert())
        assertEquals(View.GONE, v.findViewById<View>(R.id.progress).visibility)
        v.tap(R.id.resendotp)
        assertEquals(str(R.string.pin_sent), alert())
        val second = server.lastPin(email)!!
        // The resend may repeat the same PIN; only if it changed must the first one now be
        // refused.
        if (second != first) {
            v.type(R.id.pin, first)
            v.tap(R.id.proceed)
            assertEquals("Invalid PIN", alert())
        }
        v.type(R.id.pin, second)
        val profile = v.tap(R.id.proceed)
        assertTrue(profile is ProfileActivity)
        assertEquals("SignUp", profile.intent.getStringExtra("comingFrom"))
        assertNotNull(prefs.accessToken)
        assertEquals(email, prefs.getUser().email)
        assertTrue(prefs.getUser().subscribe_email_updates)
    }

    @Test
    fun loginChecksFieldsAndShowsServerErrorThenAdminGoesToStages() {
        val l = open(LoginActivity::class.java)
        l.tap(R.id.signin)
        assertEquals(str(R.string.email_empty), alert())
        l.type(R.id.email, "admin")
        l.tap(R.id.signin)
        assertEquals(str(R.string.email_invalid), alert())
        l.type(R.id.email, BackendServer.ADMIN_EMAIL)
        l.tap(R.id.signin)
        assertEquals(str(R.string.password_empty), alert())
        l.type(R.id.password, "wrong")
        assertTrue(l.tap(R.id.signin) is LoginActivity)
        assertEquals("Invalid email or password", alert())
        assertEquals(View.GONE, l.findViewById<View>(R.id.progress).visibility)
        assertFalse(prefs.isLoggedIn)
        l.type(R.id.password, BackendServer.ADMIN_PASSWORD)
        assertTrue(l.tap(R.id.signin) is WorkoutStagesActivity)
        assertTrue(prefs.isLoggedIn)
        assertTrue(prefs.isAdminUser)
    }

    @Test
    fun inactiveLoginOpensVerificationWithTypedEmail() {
        val email = email()
        signUp(email, "Pass-2")
        val v = login(email, "Pass-2")
        assertTrue(v is EmailVerificationActivity)
        assertEquals(email, v.intent.getStringExtra(IntentConstants.EMAIL))
        v.type(R.id.pin, server.lastPin(email)!!)
        assertTrue(v.tap(R.id.proceed) is ProfileActivity)
        assertNotNull(prefs.accessToken)
    }

    @Test
    fun forgotPasswordResetsItThenLoginWorks() {
        val email = email()
        signUp(email, "Old-pass1")
        val f = open(ForgotPasswordActivity::class.java)
        f.type(R.id.email, "nobody${System.nanoTime()}@x.example")
        f.tap(R.id.button)
        assertEquals("User not found", alert())
        f.type(R.id.email, email)
        f.tap(R.id.button)
        assertEquals(str(R.string.pin_sent), alert())
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.otp).visibility)
        f.tap(R.id.button)
        assertEquals(str(R.string.otp_empty), alert())
        f.type(R.id.otp, ((server.lastPin(email)!!.toInt() + 1) % 10000).toString())
        f.tap(R.id.button)
        assertEquals("Invalid PIN", alert())
        f.type(R.id.otp, server.lastPin(email)!!)
        val r = f.tap(R.id.button)
        assertTrue(r is ResetPasswordActivity)
        assertEquals(email, r.intent.getStringExtra(IntentConstants.EMAIL))
        r.type(R.id.new_password, "New-pass1"); r.type(R.id.confirm_password, "New-pass2")
        r.tap(R.id.reset_password)
        assertEquals(str(R.string.password_mismatch), alert())
        r.type(R.id.confirm_password, "New-pass1")
        assertTrue(r.tap(R.id.reset_password) is LoginActivity)
        // The old password must now fail with the server's message, while the new one reaches the
        // profile.
        assertTrue(login(email, "Old-pass1") is LoginActivity)
        assertEquals("Invalid email or password", alert())
        assertTrue(login(email, "New-pass1") is ProfileActivity)
    }

    @Test
    fun pinTooLongForANumberIsRejectedOnVerificationAndForgotPassword() {
        val email = email()
        val v = signUp(email)
        v.type(R.id.pin, "12345678901")
        assertTrue(v.tap(R.id.proceed) is EmailVerificationActivity)
        assertEquals(str(R.string.pin_empty), alert())
        val f = open(ForgotPasswordActivity::class.java)
        f.type(R.id.email, email)
        f.tap(R.id.button)
        f.type(R.id.otp, "12345678901")
        assertTrue(f.tap(R.id.button) is ForgotPasswordActivity)
        assertEquals(str(R.string.otp_empty), alert())
    }

    @Test
    fun forgotPasswordEmailStepHonoursAFalseStatusAndIgnoresPinText() {
        val email = email()
        signUp(email)
        val f = open(ForgotPasswordActivity::class.java)
        f.type(R.id.email, email)
        server.failNext("/api/users/verify", 200, "{\"status\":false,\"message\":\"Try again later\"}")
        f.tap(R.id.button)
        assertEquals("Try again later", alert())
        assertEquals(View.GONE, f.findViewById<View>(R.id.otp).visibility)
        ForgotPasswordPresenterImpl(f as ForgotPasswordActivity, app).verify(email, "1234", true)
        assertTrue(AppDriver.settle(f) is ForgotPasswordActivity)
        assertEquals(str(R.string.pin_sent), alert())
    }

    @Test
    fun loginErrorsWithoutAMessageStopTheSpinner() {
        val email = email()
        val v = signUp(email)
        v.type(R.id.pin, server.lastPin(email)!!)
        server.failNext("/api/users/login", 500, "{}")
        assertTrue(v.tap(R.id.proceed) is EmailVerificationActivity)
        assertEquals(View.GONE, v.findViewById<View>(R.id.progress).visibility)
        server.failNext("/api/users/login", 503, "Service Unavailable")
        val l = login(email, "Secret-1")
        assertTrue(l is LoginActivity)
        assertEquals(View.GONE, l.findViewById<View>(R.id.progress).visibility)
        server.failNext("/api/users/login", 401, "Unauthorized")
        val e = runCatching { NetworkClient.getNetworkClient(app).login(UserRequest(email, "Secret-1")).blockingFirst() }.exceptionOrNull()
        assertEquals(401, (e as HttpException).code())
        assertNull(ErrorParser.getError(e))
    }

    @Test
    fun closedScreensGetNoResults() {
        val email = email()
        val first = open(SignUpActivity::class.java)
        Robolectric.buildActivity(SignUpActivity::class.java).setup().pause().stop().destroy()
        first.type(R.id.etNameFBW, "Tess"); first.type(R.id.etEmailFBW, email); first.type(R.id.etPassFBW, "Secret-1")
        first.findViewById<View>(R.id.checkBoxFBW).performClick()
        assertEquals(email, first.tap(R.id.btnNext).intent.getStringExtra(IntentConstants.EMAIL))
        val v = Robolectric.buildActivity(EmailVerificationActivity::class.java, Intent(app, EmailVerificationActivity::class.java)
            .putExtra(IntentConstants.EMAIL, email).putExtra(IntentConstants.PASSWORD, "Secret-1")).setup()
        v.get().type(R.id.pin, server.lastPin(email)!!)
        v.get().findViewById<View>(R.id.proceed).performClick()
        v.pause().stop().destroy()
        // Thirty rounds of a real 20 ms sleep plus 100 ms of looper idling give background work
        // about 600 ms of wall time and let posted results run.
        repeat(30) { Thread.sleep(20); shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun expiredSessionDialogClearsSessionAndOpensLogin() {
        val email = email()
        val v = signUp(email)
        v.type(R.id.pin, server.lastPin(email)!!)
        val profile = v.tap(R.id.proceed)
        assertTrue(profile is BaseActivity && prefs.isLoggedIn)
        NetworkClient.getNetworkClient(app).logout().blockingFirst()
        val screen = AppDriver.run(Intent(app, BeginnerWorkoutActivity::class.java))
        // Takes the last shown dialog titled Session expired; last throws if none matches, which
        // fails the test.
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<TextView>(R.id.tv_alert_title)?.text.toString() == "Session expired" }
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_alert_positive).performClick()
        assertTrue(AppDriver.settle(screen) is LoginActivity)
        assertFalse(prefs.isLoggedIn)
        assertNull(prefs.accessToken)
    }
}
