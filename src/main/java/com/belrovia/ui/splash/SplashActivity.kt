/*
 * Runs the launch screen. It starts a vector animation and a background colour animation, then,
 * two seconds after each resume, asks SplashPresenterImpl for the server's version policy. The
 * presenter calls back on the main thread: update on success, or checkLogin directly on failure.
 * update either shows a non-cancelable dialog that sends the user to the store, when the server
 * forces an update and the installed version is older, or falls through to checkLogin. checkLogin
 * picks the next screen from the stored login and role, and launches it with
 * launchActivityAsNewTask.
 */
package com.belrovia.ui.splash

import android.animation.AnimatorInflater
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.response.AppVersionCheck
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.utils.ViewUtil

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SplashActivity : BaseActivity(), SplashView {

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this, false, false)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_activity)

        // create can return null; then the image keeps its layout drawable and nothing animates.
        AnimatedVectorDrawableCompat.create(this, R.drawable.switch_anim_vector)?.let {
            findViewById<ImageView>(R.id.imageView5).setImageDrawable(it);
            (findViewById<ImageView>(R.id.imageView5)?.drawable as Animatable?)?.start()
        }

        (AnimatorInflater.loadAnimator(this, R.animator.bg_color_trans) as ObjectAnimator).apply {
            // The inflated animator is pointed at the root layout and given an ARGB evaluator, so
            // colour values blend channel by channel instead of as plain integers.
            target = findViewById<ConstraintLayout>(R.id.clRoot)
            setEvaluator(ArgbEvaluator())
        }.start()

        presenter = SplashPresenterImpl(this, applicationContext)
    }

    override fun onResume() {
        super.onResume()
        // The check is posted again on every resume, so coming back from the store runs it again;
        // the presenter disposes any earlier pending request first.
        Handler().postDelayed({
            forceUpdate()
        }, 2000)
    }

    private fun forceUpdate() {
        presenter.getAppVersionCheck()
    }

    override fun onDestroy() {
        // Disposing here stops a late response from calling update or checkLogin on a destroyed
        // activity.
        presenter.clear()
        super.onDestroy()
    }

    fun printHashKey(pContext: Context) {
        try {
            val info: PackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = String(Base64.encode(md.digest(), Base64.DEFAULT))
                Log.i("TAG", "printHashKey() Hash Key: $hashKey")
            }
        } catch (e: NoSuchAlgorithmException) {
            Log.e("TAG", "printHashKey()", e)
        } catch (e: Exception) {
            Log.e("TAG", "printHashKey()", e)
        }
    }

    override fun update(appVersionCheck: AppVersionCheck) {
        //if force update is true then, we'll check version
        //if version code is less than latest version then, we'll show force update dialog
        //else, we'll check login
        if (appVersionCheck.isAndroidForceUpdate && !checkPackageversion(appVersionCheck.androidVersion)) {
            val builder = AlertDialog.Builder(this@SplashActivity)
            builder.setTitle("New version available")
            builder.setMessage("Please update to the latest version now.")

            builder.setPositiveButton("Update") { dialog, which ->
                try {
                    // The market scheme opens the store app; if no activity handles it,
                    // startActivity throws and the web page is opened instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            builder.setCancelable(false);
            builder.show()
        } else {
            checkLogin()
        }
    }

    override fun checkLogin() {
        var isAdmin = false
        val isLogin = Power20Application.prefs!!.isLoggedIn
        if (isLogin) {
            val user = Power20Application.prefs!!.getUser()
            // Admin means a role name of ADMIN or SUPER_ADMIN in any letter case; a null role or
            // name gives false, because the nullable equals is false against a non-null string.
            isAdmin = user.user_role != null && user.user_role!!.name != null
                    && user.user_role!!.name.equals("ADMIN", ignoreCase = true)
                    || user.user_role?.name.equals("SUPER_ADMIN", ignoreCase = true)
        }

        // Admins go to workout stages, other logged-in users go to the dashboard tagged as coming
        // from the splash screen, and everyone else goes to onboarding.
        if (isLogin && isAdmin) {
            launchActivityAsNewTask(Intent(this, WorkoutStagesActivity::class.java))
        } else if (isLogin) {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.putExtra("IAM_FROM", "SPLASH_SCREEN")
            launchActivityAsNewTask(intent)
        } else {
            launchActivityAsNewTask(Intent(this, OnboardingActivity::class.java))
        }
    }

    private fun checkPackageversion(serverVersion: String?): Boolean {
        var versionName: String? = null
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        // Each dotted part is parsed on its own, for example "1.2.3" becomes [1, 2, 3]. Any other
        // non-digit character makes parseInt throw.
        val vn = versionName?.split(".")?.map { Integer.parseInt(it) }
        val sn = serverVersion?.split(".")?.map { Integer.parseInt(it) }

        // An unknown version on either side counts as outdated. Parts compare in turn, a missing
        // part counting as 0, so 3.10 is newer than 3.9.
        if (vn == null || sn == null) return false
        for (i in 0 until maxOf(vn.size, sn.size)) {
            val diff = vn.getOrElse(i) { 0 } - sn.getOrElse(i) { 0 }
            // The first differing part decides: installed 2.4 against server 2.10 gives 4 - 10 =
            // -6, so the result is false and the update dialog shows.
            if (diff != 0) return diff > 0
        }
        return true
    }

    lateinit var presenter: SplashPresenterImpl


}
