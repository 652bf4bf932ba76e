/*
 * Shows a non-cancelable confirmation dialog that asks whether a draft workout, passed in as the
 * serializable "workout" argument, is ready to publish. Yes hides the dialog. If the workout's
 * status is "0", it then sends a WorkoutUpdate over the network, with the result handled on the
 * main thread; otherwise it goes straight to the success alert. Confirming that alert dismisses
 * the fragment and opens the admin workout list for the workout's stage. No does the same without
 * an update, Replay opens a preview without closing, and onDestroy disposes any pending request.
 */
package com.belrovia.ui.admin.publishpopup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.common.NetworkUtils
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.response.workout.Workouts
import com.belrovia.ui.admin.workoutlist.AdminWorkoutListActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ReadytoPublishFragment : DialogFragment(), View.OnClickListener {

    private var compositeDisposable: CompositeDisposable? = null

    lateinit var mProgress: View
    lateinit var workouts: Workouts
    lateinit var llContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_readyto_publish, container, false)
        // Precondition: the arguments must hold a Workouts under "workout". If they are missing or
        // hold another type, this line throws.
        workouts = arguments!!.getSerializable("workout") as Workouts
        view.findViewById<TextView>(R.id.tvMessage).text =
            "Is this draft \"${workouts.name}\" ready to Publish?"
        llContainer = view.findViewById(R.id.container)
        mProgress = view.findViewById(R.id.progress)
        bindClickListener(view)

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches do not close the dialog, so the three buttons are the
        // only way out.
        this.isCancelable = false

        return view
    }

    private fun bindClickListener(view: View) {

        view.findViewById<TextView>(R.id.tvYes).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvNo).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvReplay).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        view?.let {
            when (view.id) {
                R.id.tvYes -> {
                    // hide() keeps the fragment attached, unlike dismiss(), so context and
                    // requireActivity() stay usable for the network callbacks and alerts that
                    // follow.
                    dialog?.hide()
                    updateWorkout(view.context)
                }
                R.id.tvReplay -> {
                    replayPreview(view.context)
                }
                R.id.tvNo -> {
                    dismiss()
                    showAdminListingScreen(view.context)
                }
            }
        }
    }

    private fun showAdminListingScreen(context: Context) {
        context.startActivity(Intent(context, AdminWorkoutListActivity::class.java).also {
            it.putExtra(IntentConstants.WORKOUT_STAGE_ID, workouts.workout_stage_id)
            // With CLEAR_TOP, an admin list already on the back stack is brought forward and the
            // activities above it are removed.
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    private fun replayPreview(context: Context) {
        startActivity(Intent(context, WorkoutActivity::class.java).also {
            it.putExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT, workouts)
        })
    }

    private fun updateWorkout(context: Context) {
        // Only status "0" triggers the request. Any other value, such as "1", shows the success
        // alert without contacting the server.
        if (workouts.status == "0") {
            
            val workoutUpdate: WorkoutUpdate = WorkoutUpdate(
                workouts.workout_stage_id,
                workouts.id,
                1)
            callWorkoutUpdate(workoutUpdate)
        } else {
            showSuccessAlert(context)
        }
    }

    private fun callWorkoutUpdate(workoutUpdate: WorkoutUpdate) {
        // Without a network, no progress is shown and only the error alert appears.
        if (NetworkUtils.isNetworkAvailable()) {
            showProgress()
            compositeDisposable = CompositeDisposable().apply {
                // The request runs on the io scheduler and results come back on the main thread,
                // because both handlers touch views and open dialogs. Each call replaces the
                // previous container; onDestroy disposes it.
                add(NetworkClient.getNetworkClient(context!!.applicationContext).updateWorkouts(workoutUpdate)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this@ReadytoPublishFragment::handleUpdateWorkoutSuccess, this@ReadytoPublishFragment::handleUpdateWorkoutError))
            }
        } else {
            showAlert(resources.getString(R.string.network_error))
        }
    }

    override fun onDestroy() {
        // Disposing cancels an in-flight update, so neither handler runs after destruction, where
        // context!! and requireActivity() would throw.
        compositeDisposable?.dispose()
        super.onDestroy()
    }

    private fun showProgress() {
        // The progress view and the button container are swapped, so the buttons cannot be pressed
        // again while a request is pending.
        mProgress.visibility = View.VISIBLE
        llContainer.visibility = View.GONE
    }

    private fun hideProgress() {
        mProgress.visibility = View.GONE
        llContainer.visibility = View.VISIBLE
    }

    /**
     * The response body is ignored; only the fact that the call succeeded matters.
     */
    private fun handleUpdateWorkoutSuccess(workoutUpdate: WorkoutUpdate) {
        hideProgress()
        showSuccessAlert(context!!)
    }


    private fun showSuccessAlert(context: Context) {
        val alertText = "Workout \"${workouts.name}\" is moved from draft to ready for publishing"
        AlertDialog.Builder(
            requireActivity(),
        )
            .setTitle(resources.getString(R.string.success))
            .setMessage(alertText)
            .setCancelable(false)
            .setPositiveButton(
                "Okay"
            ) { di, _ ->
                di.dismiss()
                // The fragment is dismissed first, and navigation then uses the context passed in
                // from the click, not the fragment's own context.
                dismiss()
                showAdminListingScreen(context)
            }.create().apply { setCancelable(false) }.show()
    }

    private fun handleUpdateWorkoutError(error: Throwable) {
        hideProgress()
        // If ErrorParser returns null, no alert is shown, but hideProgress has already brought the
        // buttons back.
        ErrorParser.getError(error)?.let { showAlert(it) }
    }

    private fun showAlert(message: String) {
        AlertDialog.Builder(
            requireActivity(),
        )
            .setMessage(message)
            .setPositiveButton(
                "Okay"
            ) { di, _ ->
                di.dismiss()
            }.create().show()
    }


}
