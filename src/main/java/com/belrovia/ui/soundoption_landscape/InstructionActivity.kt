/*
 * Shows the current workout instructions from WorkoutManager.getInstance() as text, with a back
 * button.
 */
package com.belrovia.ui.soundoption_landscape

import android.os.Bundle
import com.belrovia.R
import com.belrovia.core.model.workout.WorkoutManager
import com.belrovia.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_instruction.*

class InstructionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction)
        val lines = WorkoutManager.getInstance().currentInstructionArray
        // The array form wins when present, with its entries joined one per line (two entries give
        // two lines). Otherwise the plain string is used, or empty text when that is null too.
        tvInstruction.text = if (lines != null) {
            (0 until lines.length()).joinToString("\n") { lines.getString(it) }
        } else {
            WorkoutManager.getInstance().currentInstructionString ?: ""
        }
        btnBack.setOnClickListener { onBackPressed() }
    }
}
