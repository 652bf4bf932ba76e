/*
 * Shows one workout stage's workouts to an admin, loaded page by page through the presenter and
 * filtered by a debounced search field. A full reload, a search or the refresh button clears the
 * list and asks for page 1. Scrolling near the end asks for the page in pagecount. The presenter
 * answers through updateList, which appends the workouts whose status is not "2" and advances
 * pagecount. workoutsList is shared with the adapter, and isLoading, set through showProgress and
 * hideProgress, keeps a second page request from starting while one is running.
 */
package com.belrovia.ui.admin.workoutlist

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.paginate.Paginate
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.request.workout.WorkoutstageRequest
import com.belrovia.network.response.workout.Workouts
import com.belrovia.network.response.workout.WorkoutsListResponse
import com.belrovia.prenatal.free.AdminWorkoutListAdapter
import com.belrovia.prenatal.free.WorkoutUpdateIListener
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.ViewUtil

import kotlinx.android.synthetic.main.activity_admin_workout_list.*

import java.util.Timer
import java.util.TimerTask

class AdminWorkoutListActivity : BaseActivity(), AdminWorkoutListView, WorkoutUpdateIListener {

    lateinit var presenter: AdminWorkoutListPresenterImpl
    private lateinit var mAdapter: AdminWorkoutListAdapter
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    var isRefreshClicked: Boolean = false
    /**
     * The adapter gets this same list instance, so every change here must be followed by
     * notifyDataSetChanged before the rows match.
     */
    var workoutsList: MutableList<Workouts> = ArrayList()
    /**
     * The next page to request: clearAdapter resets it to 1, and updateList adds one after each
     * page it shows.
     */
    var pagecount = 1
    /**
     * The server's total from the last response; hasLoadedAllItems compares it with the list size
     * to stop paging.
     */
    var totalCount: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_workout_list)
        presenter = AdminWorkoutListPresenterImpl(this, applicationContext)
        mAdapter = AdminWorkoutListAdapter(this, workoutsList,this)
        val layoutManager = LinearLayoutManager(this)
        rv_workout_list.layoutManager = layoutManager
        rv_workout_list.adapter = mAdapter
        val stageName = intent.extras?.getString(IntentConstants.WORKOUT_STAGE_NAME)
        tvHeader.text = stageName
        setScrollListeners(layoutManager)


        //Refresh Button
        tvRefresh!!.setOnClickListener {
            // Clearing a non-empty field fires the text watcher. This flag makes that search skip
            // itself, so only the full reload below runs; clearing an empty field fires nothing.
            isRefreshClicked = et_search.text.isNotEmpty()
            et_search.text.clear()
            ViewUtil.hideKeyboard(this)
            callWorkouts()
        }


        //Search Field
        et_search.addTextChangedListener(object : TextWatcher {

            private var timer: Timer? = null
            // Each keystroke's onTextChanged cancels the pending timer before this schedules a new
            // one, so typing "ab" quickly runs a single search for "ab", 600 ms after the last
            // key.
            override fun afterTextChanged(arg0: Editable) {
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on a background thread, and the search touches views and
                        // the adapter's list, so it is posted to the UI thread.
                        runOnUiThread {
                            if (!isRefreshClicked) {
                                callWorkoutsbySearch(et_search.text)
                            }
                            // Reset after every fire, so only the one search caused by the refresh
                            // button's clear is skipped.
                            isRefreshClicked = false
                        }
                    }
                }, 600)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (timer != null) timer!!.cancel()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
    }

    /**
     * Reloads from page 1 on every return to the foreground, for example after the preview screen
     * closes.
     */
    override fun onResume() {
        super.onResume()
        callWorkouts()

    }

    /**
     * Initialize the scroll listeners
     */
    private fun setScrollListeners(layoutManager: LinearLayoutManager) {
        val mLoadingListItem = CustomLoadingListItemCreator()
        Paginate.with(rv_workout_list, object : Paginate.Callbacks {
            override fun onLoadMore() {
                getMoreItems()
            }

            // Paginate is always told no load is running; the isLoading check in getMoreItems is
            // what keeps requests from overlapping.
            override fun isLoading(): Boolean {
                return false
            }

            override fun hasLoadedAllItems(): Boolean {
                // Example: totalCount 25 with 20 rows loaded keeps paging; once 25 rows are
                // loaded, no more pages are requested.
                return totalCount <= workoutsList.size
            }
        })
                .setLoadingTriggerThreshold(1)
                .setLoadingListItemCreator(mLoadingListItem)
                .addLoadingListItem(true)
                .build()
    }

    /**
     * Appends the next page. Nothing is requested while showProgress has set isLoading; the
     * search text in the field is sent, so a filtered list gets the next filtered page.
     */
    private fun getMoreItems() {
        if (!isLoading) {
            if (intent != null && intent.hasExtra(IntentConstants.WORKOUT_STAGE_ID)) {
                val workoutstage_id = intent.getStringExtra(IntentConstants.WORKOUT_STAGE_ID)
                if (workoutstage_id != null) {
                    val request = WorkoutstageRequest(workoutstage_id, "UnPublish")
                    presenter.callWorkoutList(request, pagecount, et_search.text.toString())
                }
            }
        }
    }

    /**
     * Full reload with an empty search; the presenter then leaves the request's searchValue unset.
     */
    private fun callWorkouts() {
        clearAdapter()
        if (intent != null && intent.hasExtra(IntentConstants.WORKOUT_STAGE_ID)) {
            val workoutstage_id = intent.getStringExtra(IntentConstants.WORKOUT_STAGE_ID)
            if (workoutstage_id != null) {
                val request = WorkoutstageRequest(workoutstage_id, "UnPublish")
                presenter.callWorkoutList(request, pagecount, "")
            }
        }
    }


    //Call Workouts by Search
    internal fun callWorkoutsbySearch(editableText: Editable) {
        clearAdapter()
        if (intent != null && intent.hasExtra(IntentConstants.WORKOUT_STAGE_ID)) {
            val workoutstage_id = intent.getStringExtra(IntentConstants.WORKOUT_STAGE_ID)
            if (workoutstage_id != null) {
                val request = WorkoutstageRequest(workoutstage_id, "UnPublish")
                presenter.callWorkoutList(request, pagecount, editableText.toString())
            }
        }
    }

    //ClearAll the values
    private fun clearAdapter() {
        // The next request then starts at page 1, and the old rows disappear before the response
        // arrives.
        pagecount = 1
        if (workoutsList.size > 0) workoutsList.clear()
        rv_workout_list.adapter!!.notifyDataSetChanged()
    }


    override fun updateList(workoutsListResponse: WorkoutsListResponse) {
        // Integer.parseInt throws NumberFormatException unless totalCount is a decimal integer
        // string.
        totalCount = Integer.parseInt(workoutsListResponse.totalCount)
        for(workout in workoutsListResponse.workouts){
            // Workouts with status "2" are left out; that is the status onUpdateClick sends, so an
            // updated workout drops out of the list on the reload that follows.
            if(!workout.status.equals("2")){
                workoutsList.add(workout)
            }
        }

        // The empty view appears only when page 1 keeps no rows. An empty later page leaves the
        // list shown and still advances pagecount.
        if (pagecount == 1 && workoutsList.size == 0) {
            rl_no_workouts.visibility = View.VISIBLE
            llworkoutList.visibility = View.GONE

        } else {
            rl_no_workouts.visibility = View.GONE
            llworkoutList.visibility = View.VISIBLE
            rv_workout_list.adapter!!.notifyDataSetChanged()
            pagecount++

        }
    }


    override fun showProgress() {
        // getMoreItems reads this flag, so no further page is requested until hideProgress clears
        // it.
        isLoading = true
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        isLoading = false
        progress.visibility = View.GONE
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    /**
     * Only workouts with status "1" are sent, with new status 2; a tap on any other workout does
     * nothing.
     */
    override fun onUpdateClick(workout: Workouts) {
        if(workout.status.equals("1")){
            val workoutRequest = WorkoutUpdate(workout.workout_stage_id,workout.id,2)
            presenter.callWorkoutUpdate(workoutRequest)
        }
    }

    /**
     * Called by the presenter after an update succeeds. It reloads page 1 with an empty search,
     * whatever text the search field holds.
     */
    override fun refresh() {
        callWorkouts()
    }

    /**
     * Opens DownloadWorkout for this workout with the admin flag set; onResume reloads the list
     * when the user comes back.
     */
    override fun onPreviewClick(workout: Workouts) {
        val intent = Intent(this, DownloadWorkout::class.java)
        intent.putExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT, workout)
        intent.putExtra(IntentConstants.ISFROMADMIN, true)
        startActivity(intent)

    }
}
