/*
 * Drives a workout screen that switches one layout between three modes (go, exercise and paused)
 * by toggling view visibility, and records the last mode applied in screenState. Taps move between
 * modes: Go and Play both enter exercise, Pause acts only during exercise, and volume opens the
 * sound options screen. The layout must be set before the first mode is applied, because the
 * synthetic view references resolve against it.
 */
package com.belrovia.ui.workout

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.belrovia.R
import com.belrovia.ui.soundoptions.SoundOptionsActivity
import kotlinx.android.synthetic.main.activity_workoutscreen.*

class workoutscreen : AppCompatActivity() {
    // These mode codes are mutable vars, so reassigning one would change what later comparisons
    // against screenState mean.
    var Go=1
    var Paused=2
    var Exercise=3
    var screenState=Go
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workoutscreen)
        // The screen starts in go mode, which hides the exercise and pause container.
        makescreenvisibleBasedOnStates(Go)
    }

    // Any value other than the three codes still becomes screenState but changes no views. The Go
    // branch only toggles the two containers, so the inner views keep what the last Paused or
    // Exercise call set.
    private fun makescreenvisibleBasedOnStates(state : Int) {
        // The mode is stored before any view changes, so the click handlers compare against the
        // latest request.
        screenState=state
        if(state==Go){
            view_go.visibility= View.VISIBLE
            view_excercise_pause.visibility= View.GONE

        }
        else if(state==Paused){
            view_go.visibility= View.GONE
            view_excercise_pause.visibility= View.VISIBLE
            header_paused.visibility= View.VISIBLE
            bottom_option_toolbar_paused.visibility= View.VISIBLE
            btn_volume_pause.visibility= View.VISIBLE
            btn_play_pause.visibility= View.VISIBLE
            header_excercise.visibility= View.GONE
            view_timer.visibility= View.GONE
        }
        else
            if(state==Exercise){
                view_excercise_pause.visibility= View.VISIBLE
            view_go.visibility= View.GONE
                header_paused.visibility= View.GONE
                bottom_option_toolbar_paused.visibility= View.GONE
                btn_volume_pause.visibility= View.GONE
                btn_play_pause.visibility= View.GONE
                header_excercise.visibility= View.VISIBLE
                view_timer.visibility= View.VISIBLE

            }
    }

    fun onVolumeClick(view: View) {
        startActivity(Intent(this@workoutscreen, SoundOptionsActivity::class.java))
    }

    fun onGoClick(view: View) {
        makescreenvisibleBasedOnStates(Exercise)
    }

    fun onPauseClick(view: View) {
        // From go or paused, a tap changes nothing; only exercise moves to paused.
        if(screenState==Exercise)makescreenvisibleBasedOnStates(Paused)
    }

    fun onPlayClick(view: View) {
        // Resuming reuses the exercise layout, which restores the header and timer that paused
        // mode hid.
        makescreenvisibleBasedOnStates(Exercise)
    }

    fun onNextClick(view: View) {

    }

    fun onPrevious(view: View) {

    }
}
