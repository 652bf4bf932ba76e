/*
 * Shows a success layout and, after a fixed delay, opens the workout completion screen.
 */
package com.belrovia.ui.workout_success

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.belrovia.R
import com.belrovia.ui.workoutcompletion.WorkoutCompletionActivity

class WorkoutSuccessActivity : AppCompatActivity() {

    companion object {
        /**
         * The delay is in milliseconds, so 2500 is 2.5 seconds.
         */
        private const val TIME_OUT = 2500L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_success)

        // Handler() binds to the looper of the calling thread, which is the main thread in
        // onCreate.
        Handler().postDelayed({
            startActivity(Intent(this@WorkoutSuccessActivity, WorkoutCompletionActivity::class.java))
        }, TIME_OUT)
    }
}
