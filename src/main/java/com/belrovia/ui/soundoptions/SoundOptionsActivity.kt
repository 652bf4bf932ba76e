/*
 * Shows the tone-versus-voice and narrated-instruction choices and keeps them in step with the
 * isVoice and isInstructionEnabled flags in Power20Application.prefs. The radio buttons are first
 * set from the stored flags. Then a listener is added to each group, so every change the user
 * makes is written to prefs at once, with no separate save step.
 */
package com.belrovia.ui.soundoptions

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.BaseActivity

class SoundOptionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sound_options)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }

        // The voice holder is hidden on every launch, whatever the stored flags say.
        findViewById<LinearLayout>(R.id.voice_holder).visibility = View.GONE

        // The buttons are checked before the listeners below are attached, so this restore does
        // not write the same values back to prefs.
        if (Power20Application.prefs!!.isVoice) {
            findViewById<RadioButton>(R.id.rb_voice).isChecked = true
            findViewById<RadioButton>(R.id.rb_tone).isChecked = false
        } else {
            findViewById<RadioButton>(R.id.rb_voice).isChecked = false
            findViewById<RadioButton>(R.id.rb_tone).isChecked = true
        }

        if (Power20Application.prefs!!.isInstructionEnabled) {
            findViewById<RadioButton>(R.id.rb_yes).isChecked = true
            findViewById<RadioButton>(R.id.rb_no).isChecked = false
        } else {
            findViewById<RadioButton>(R.id.rb_no).isChecked = true
            findViewById<RadioButton>(R.id.rb_yes).isChecked = false
        }


        // Only the two known ids change the flag; any other id, such as -1 when the group is
        // cleared, leaves prefs as they are.
        findViewById<RadioGroup>(R.id.rg_narrated_instruction).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_yes -> {
                    Power20Application.prefs!!.isInstructionEnabled = true
                }
                R.id.rb_no -> {
                    Power20Application.prefs!!.isInstructionEnabled = false
                }
            }

        }

        findViewById<RadioGroup>(R.id.rg_tone_voice_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_tone -> {
                    Power20Application.prefs!!.isVoice = false
                }
                R.id.rb_voice -> {
                    Power20Application.prefs!!.isVoice = true
                }
            }

        }

    }


}
