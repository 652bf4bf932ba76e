/*
 * Shows an instruction text picked by the MESSAGE extra. The next button turns that message into a
 * stage id and asks the presenter to create the stage, using the DATE extra as the due date. The
 * activity also acts as the presenter's view for progress and alerts. onDestroy clears the
 * presenter's pending requests so that no result reaches a closed screen.
 */
package com.belrovia.ui.choosepreganency.instruction

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belrovia.R
import com.belrovia.ui.BaseActivity

class InstructionMessageActivity : BaseActivity(), InstructionMessageView {

    private lateinit var presenter: InstructionMessagePresenterImpl
    /**
     * Starts as an empty string, so without a DATE extra the presenter gets "" and sends no due
     * date. If the extra exists but holds no string, getStringExtra gives null and the next button
     * then does nothing.
     */
    private var date: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction_message)
        // Created before any listener is set, because the next button click calls into it.
        presenter = InstructionMessagePresenterImpl(this,applicationContext)
        val message = intent.getStringExtra("MESSAGE")
        if (intent != null && intent.hasExtra("DATE")) {
            date = intent.getStringExtra("DATE")
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }

        // The extra is compared against resource strings in order; a null or unmatched message
        // falls to else and shows the fourth option text.
        when (message) {
            resources.getString(R.string.iam_preparing) -> findViewById<TextView>(R.id.tvInstruction).setText(resources.getString(R.string.prepregnancy_info))
            resources.getString(R.string.iam_pregnant) -> findViewById<TextView>(R.id.tvInstruction).setText(resources.getString(R.string.pregnancy_info))
            resources.getString(R.string.birth) -> findViewById<TextView>(R.id.tvInstruction).setText(resources.getString(R.string.after_birth_info))
            resources.getString(R.string.beginner_first_level_first_option_api) -> findViewById<TextView>(R.id.tvInstruction).setText(resources.getString(R.string.beginner_first_level_first_option_info))
            resources.getString(R.string.beginner_first_level_second_option_api) -> findViewById<TextView>(R.id.tvInstruction).setText(resources.getString(R.string.beginner_first_level_second_option_info))
            resources.getString(R.string.beginner_first_level_third_option_api) -> findViewById<TextView>(R.id.tvInstruction).setText(resources.getString(R.string.beginner_first_level_third_option_info))
            resources.getString(R.string.beginner_first_level_fourth_option_api) -> findViewById<TextView>(R.id.tvInstruction).setText(resources.getString(R.string.beginner_first_level_fourth_option_info))
            else -> findViewById<TextView>(R.id.tvInstruction).setText(resources.getString(R.string.beginner_first_level_fourth_option_info))
        }
        // The three main choices map to the fixed ids conceive, pregnant and birth. For example, a
        // message equal to R.string.iam_pregnant sends "pregnant", while a beginner option value
        // is sent unchanged.
        findViewById<Button>(R.id.tvNextButton).setOnClickListener { v ->
            val stageId : String?
            when (message) {
                resources.getString(R.string.iam_preparing) -> {
                    stageId = "conceive"
                }
                resources.getString(R.string.iam_pregnant) ->{
                    stageId = "pregnant"
                }
                resources.getString(R.string.birth) ->{
                    stageId = "birth"
                }
                else ->{
                    // Other messages are passed on unchanged as the stage id
                    stageId = message
                }
            }
            val dueDate = date
            // A null message or null date skips the request with no progress or alert shown.
            if (stageId != null && dueDate != null) {
                presenter.createWorkoutStage(stageId, dueDate)
            }

        }
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes requests still in flight so their callbacks do not reach this destroyed
        // activity.
        presenter.clearDisposable()
    }

}
