/*
 * Records the app name, opens SplashActivity, then closes itself, so the user never returns to
 * this screen with Back.
 */
package com.belrovia

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrovia.ui.splash.SplashActivity

class BeginnerWorkoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApplicationRelatedConstants.APPNAME = getString(R.string.app_name)
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

}
