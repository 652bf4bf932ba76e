/*
 * Robolectric tests of where the launcher sends the user after SplashActivity: onboarding when
 * logged out, a blocking update dialog, nothing when the splash closes before its version check
 * answers, the dashboard for a signed-up user and workout stages for the admin. AppDriver.run
 * launches a screen and follows it to the last one it opens, returning that screen, while
 * AppDriver.screens keeps the whole chain for name checks. The test server's app version is
 * changed for one test and set back in a finally block.
 */
package com.belrovia

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belrovia.start.AppDriver
import com.belrovia.stubs.server.BackendServer
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.sigup.SignUpActivity
import com.belrovia.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Returns the screen the launcher chain ends on.
     */
    private fun launcher() = AppDriver.run(Intent(app, BeginnerWorkoutActivity::class.java))
    private fun names() = AppDriver.screens.map { it.javaClass.simpleName }

    @Test
    fun launcherReachesOnboardingWhenLoggedOut() {
        assertTrue(launcher() is OnboardingActivity)
        assertEquals(listOf("BeginnerWorkoutActivity", "SplashActivity", "OnboardingActivity"), names())
    }

    @Test
    fun forcedUpdateDialogOnlyWhenServerVersionIsNewerAndForced() {
        try {
            // Forced and newer: the splash stays open behind the update dialog.
            AppDriver.server.setAppVersion("3.4.0", true)
            assertTrue(launcher() is SplashActivity)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            assertEquals("Please update to the latest version now.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The positive button opens the store page for the package.
            assertEquals("market://details?id=com.belrovia", shadowOf(app).nextStartedActivity.data.toString())
            AppDriver.server.setAppVersion("3.4.0", false)
            assertTrue(launcher() is OnboardingActivity)
            AppDriver.server.setAppVersion("3.2.10", true)
            // Forced but not newer also reaches onboarding, so the flag alone does not block.
            assertTrue(launcher() is OnboardingActivity)
        } finally {
            // Restored whatever happens, so later tests see the same server version.
            AppDriver.server.setAppVersion("3.3.1", true)
        }
    }

    @Test
    fun splashClosedWhileItsVersionCheckIsPendingNavigatesNowhere() {
        AppDriver.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The server answers only once it is let go, so the check is still pending at destroy.
        synchronized(AppDriver.server) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            splash.pause().stop().destroy()
        }
        // Fifty rounds of sleeping and idling give the late reply time to arrive and post after
        // destroy.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loggedInUserGoesToDashboardFromSplash() {
        val email = "start${System.nanoTime()}@x.example"
        val signUp = AppDriver.run(Intent(app, SignUpActivity::class.java))
        signUp.findViewById<EditText>(R.id.etNameFBW).setText("Tess")
        signUp.findViewById<EditText>(R.id.etEmailFBW).setText(email)
        signUp.findViewById<EditText>(R.id.etPassFBW).setText("Secret-1")
        signUp.findViewById<android.view.View>(R.id.btnNext).performClick()
        // Sign-up leads to the PIN screen; the PIN comes from the server's record for that
        // address.
        val verify = AppDriver.settle(signUp)
        verify.findViewById<EditText>(R.id.pin).setText(AppDriver.server.lastPin(email))
        verify.findViewById<android.view.View>(R.id.proceed).performClick()
        AppDriver.settle(verify)
        launcher()
        val dashboard = AppDriver.screens.first { it is DashboardActivity }
        // The screen just before the dashboard must be the splash.
        assertEquals("SplashActivity", names()[AppDriver.screens.indexOf(dashboard) - 1])
        assertEquals("SPLASH_SCREEN", dashboard.intent.getStringExtra("IAM_FROM"))
    }

    @Test
    fun adminGoesToWorkoutStagesFromSplash() {
        val login = AppDriver.run(Intent(app, LoginActivity::class.java))
        // The server's fixed admin credentials.
        login.findViewById<EditText>(R.id.email).setText(BackendServer.ADMIN_EMAIL)
        login.findViewById<EditText>(R.id.password).setText(BackendServer.ADMIN_PASSWORD)
        login.findViewById<android.view.View>(R.id.signin).performClick()
        assertTrue(AppDriver.settle(login) is WorkoutStagesActivity)
        launcher()
        // Only the first three are checked, since more screens may follow.
        assertEquals(listOf("BeginnerWorkoutActivity", "SplashActivity", "WorkoutStagesActivity"), names().take(3))
    }
}
