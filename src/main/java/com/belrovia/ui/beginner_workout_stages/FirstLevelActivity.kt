/*
 * Onboarding screen that asks one full-body-workout question and lists four answers in a
 * RecyclerView. A tap in the adapter writes the chosen option into
 * WorkoutLevelViewModel.selectedFirstLevel. The observer of that value copies the option's API
 * string into selectedStage and marks the matching item checked. The submit button sends that
 * string to ReminderActivity and does nothing until an option is chosen. The activity also watches
 * the view model's stage results: success marks the user logged in and opens the dashboard in a
 * fresh task, while errors and failures are only logged. initView must run before
 * attachObservables because it assigns the view model.
 */
package com.belrovia.ui.beginner_workout_stages

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.CreateBeginnerWorkoutStageRequest
import com.belrovia.ui.beginner_workout_stages.adapter.FirstLevelOptionsAdapter
import com.belrovia.ui.beginner_workout_stages.model.FirstLevelOptions
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.reminders.ReminderActivity
import kotlinx.android.synthetic.main.activity_first_level.*

class FirstLevelActivity : AppCompatActivity(),
    View.OnClickListener {
    companion object {
        private const val TAG = "FirstLevelActivity"
    }

    // The adapter holds this same list by reference. populateRecyclerView fills it once and then
    // notifies the adapter.
    private val firstLevelOptionsList = ArrayList<FirstLevelOptions>()
    private lateinit var firstLevelOptionsAdapter: FirstLevelOptionsAdapter
    // Holds the API string of the chosen option and stays null until the user picks one, which
    // stops next() from navigating.
    private var selectedStage: String? = null
    private lateinit var workoutLevelViewModel: WorkoutLevelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_level)
        initView()
        listeners()
        attachObservables()
    }

    private fun initView() {
        // The model is scoped to this activity, so a re-observed LiveData re-delivers the last
        // selection after a configuration change and restores selectedStage.
        workoutLevelViewModel = ViewModelProviders.of(this).get(WorkoutLevelViewModel::class.java)
        rvOptions.layoutManager = LinearLayoutManager(this)
        // The adapter callback writes to the view model rather than to a field, so every selection
        // passes through the observer in attachObservables.
        firstLevelOptionsAdapter =
            FirstLevelOptionsAdapter(this, firstLevelOptionsList) { level ->
                workoutLevelViewModel.selectedFirstLevel.value = level
            }
        rvOptions.adapter = firstLevelOptionsAdapter
        // Must come after the adapter is assigned, since populateRecyclerView calls
        // notifyDataSetChanged on it.
        populateRecyclerView()
    }

    private fun listeners() {
        btnBack.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    private fun attachObservables() {
        workoutLevelViewModel.selectedFirstLevel.observe(this) {
            if (it != null) {
                selectedStage = it.optionApi
                // Matches on the display text in option, not the API value, and only ever sets
                // isChecked to true.
                for (item in firstLevelOptionsList) {
                    if (item.option == it.option) {
                        item.isChecked = true
                    }
                }
            }
        }

        // CLEAR_TASK together with NEW_TASK removes the onboarding screens from the back stack, so
        // pressing back on the dashboard does not return here.
        workoutLevelViewModel.stageResponse.observe(this) {
            if (it != null) {
                Log.i(TAG, it.toString())
                Power20Application.prefs!!.isLoggedIn = true

                val intent = Intent(applicationContext, DashboardActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
        // A non-2xx response is only logged.
        workoutLevelViewModel.stageErrorResponse.observe(this) {
            it?.apply {
                Log.i(TAG, "error response")
            }
        }
        // On a transport failure the stack trace is printed if there is one, and the log line is
        // written even when the value is null.
        workoutLevelViewModel.stageFailure.observe(this) {
            it?.apply {
                this.printStackTrace()
            }
            Log.i(TAG, "onFailure")
        }
    }

    // Each option pairs a display string with an API string and starts unchecked; the API string
    // is what ends up in selectedStage.
    private fun populateRecyclerView() {
        tvLevelTitle.text = getString(R.string.question_fullbody_workout)

        val optionOne = FirstLevelOptions(
            resources.getString(R.string.option_one_full_body_workout),
            resources.getString(R.string.option_one_full_body_workout_api),
            false
        )
        firstLevelOptionsList.add(optionOne)

        val optionTwo = FirstLevelOptions(
            resources.getString(R.string.option_two_full_body_workout),
            resources.getString(R.string.option_two_full_body_workout_api),
            false
        )
        firstLevelOptionsList.add(optionTwo)

        val optionThree = FirstLevelOptions(
            resources.getString(R.string.option_three_full_body_workout),
            resources.getString(R.string.option_three_full_body_workout_api),
            false
        )
        firstLevelOptionsList.add(optionThree)

        val optionFour = FirstLevelOptions(
            resources.getString(R.string.option_four_full_body_workout),
            resources.getString(R.string.option_four_full_body_workout_api),
            false
        )
        firstLevelOptionsList.add(optionFour)

        firstLevelOptionsAdapter.notifyDataSetChanged()
    }

    override fun onClick(view: View?) {
        // Compares the clicked view by identity with the synthetic view references.
        when (view) {
            btnBack -> {
                onBackPressed()
            }
            btnSubmit -> {
                next()
            }
        }
    }

    // Sends the selection under the stored user id; if prefs or userId is null, nothing is sent,
    // and selectedStage must be non-null here.
    private fun submit() {
        Power20Application.prefs?.userId?.apply {
            workoutLevelViewModel.onSubmit(
                applicationContext,
                this,
                CreateBeginnerWorkoutStageRequest(selectedStage!!)
            )
        }
    }

    private fun next() {
        // Passes the API string as "MESSAGE", with the edit flag false and an empty "DATE"; when
        // nothing is selected, the block is skipped.
        selectedStage?.apply {
            val intent = Intent(this@FirstLevelActivity, ReminderActivity::class.java)
            intent.putExtra(IntentConstants.IS_REMINDER_EDIT, false)
            intent.putExtra("MESSAGE", this)
            intent.putExtra("DATE", "")
            startActivity(intent)
        }
    }

    // Shows a message dialog that cannot be cancelled and has a single button that only dismisses
    // it.
    private fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Okay") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }
}
