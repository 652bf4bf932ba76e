/*
 * The admin screen that lists workout stages. It creates a presenter, attaches a
 * WorkoutStageAdapter over its own mutable list and asks for the stages right away. Presenter
 * results arrive through the WorkoutStageView methods, which switch between the progress view and
 * the content and append stages to the shared list. Taps on rows return as indexes that open
 * AdminWorkoutListActivity for that stage. A logout confirmation dialog calls the presenter's
 * logout.
 */
package com.belrovia.ui.admin.workoutstage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.response.workout.WorkoutStagesResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.workoutlist.AdminWorkoutListActivity

import kotlinx.android.synthetic.main.activity_workout_stages.*
import kotlinx.android.synthetic.main.custom_alert.view.*

class WorkoutStagesActivity : BaseActivity(), WorkoutStageView,WorkoutStageIListener {
    lateinit var presenter: WorkoutStagePresenterImpl
    // The adapter is given this same instance, so changing it and then notifying is how rows get
    // updated.
    private var workoutsList: MutableList<WorkoutStagesResponse> = mutableListOf<WorkoutStagesResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_stages)

        // The presenter uses this context to build intents and start activities, which is why its
        // logout launch adds NEW_TASK.
        presenter = WorkoutStagePresenterImpl(this, applicationContext)

        rvWorkoutList.layoutManager = LinearLayoutManager(this@WorkoutStagesActivity)
        rvWorkoutList.adapter = WorkoutStageAdapter(this@WorkoutStagesActivity, workoutsList, this)

        // The adapter is attached before the request starts, so the list exists empty until the
        // results are appended.
        presenter.getWorkoutstageList()
        tvLogout.setOnClickListener {

            showLogoutAlert()

        }

    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
        // Progress and content are shown one at a time; hideProgress reverses both.
        container.visibility = View.GONE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
        container.visibility = View.VISIBLE
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun updateList(workoutStagesResponse: MutableList<WorkoutStagesResponse>) {
        // Appends rather than replaces, so each later successful load adds its stages after those
        // already shown.
        workoutsList.addAll(workoutStagesResponse)
        rvWorkoutList.adapter!!.notifyDataSetChanged()
    }

    override fun onStageClick(position: Int) {
        val intent = Intent(this, AdminWorkoutListActivity::class.java)
        // The position indexes the same list the adapter draws from, so the extras match the
        // tapped row.
        intent.putExtra(IntentConstants.WORKOUT_STAGE_ID, workoutsList[position].id)
        intent.putExtra(IntentConstants.WORKOUT_STAGE_NAME, workoutsList[position].name)
        startActivity(intent)
    }

    private fun showLogoutAlert() {
        val dialogBuilder = AlertDialog.Builder(this)
        val layoutView = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)

        dialogBuilder.setView(layoutView)
        layoutView.tv_alert_message.text = resources.getString(R.string.logout_message)
        val alertDialog = dialogBuilder.create()
        // Since the dialog cannot be cancelled, only "No" dismisses it; "Yes" leaves it open while
        // logout runs.
        alertDialog.setCancelable(false)
        layoutView.tv_alert_negative.visibility = View.VISIBLE
        layoutView.tv_alert_title.visibility = View.GONE
        layoutView.tv_alert_positive.text = "Yes"
        layoutView.tv_alert_negative.text = "No"
        layoutView.tv_alert_positive.setOnClickListener {
            showProgress()
            presenter.logoutCall()

        }

        layoutView.tv_alert_negative.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
        // The width is set after show() so the dialog fills the screen width.
        alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
