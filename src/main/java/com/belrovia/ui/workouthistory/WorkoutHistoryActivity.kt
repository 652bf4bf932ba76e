/*
 * Shows workout history as a vertical list of calendars, one row per group of dates. onCreate
 * builds a WorkoutHistoryPresenterImpl with this activity as its view, sets up the RecyclerView,
 * then asks the presenter to load. The presenter calls back through the WorkoutHistoryView
 * methods: it swaps the list and the progress indicator, and hands over the grouped dates through
 * updateUI.
 */
package com.belrovia.ui.workouthistory

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.workouthistory.adapter.WorkoutHistoryAdapter
import com.belrovia.ui.workouthistory.presenter.WorkoutHistoryPresenterImpl
import java.util.Date
import kotlin.Pair

class WorkoutHistoryActivity : BaseActivity(), WorkoutHistoryView {

    private var historyAdapter: WorkoutHistoryAdapter? = null
    private lateinit var presenter: WorkoutHistoryPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_history)
        presenter = WorkoutHistoryPresenterImpl(this, applicationContext)
        initRecyclerView()
        // This must come after setContentView, because getWorkoutHistory calls showProgress
        // straight away and that looks up views by id.
        presenter.getWorkoutHistory()

        findViewById<View>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initAdapter(groupedList:List<Pair<String,List<Date>>>) {
        // The first delivery builds the adapter from the given groups and attaches it; later calls
        // only notify the adapter that is already attached.
        if( historyAdapter == null) {
            historyAdapter = WorkoutHistoryAdapter(groupedList)
            findViewById<RecyclerView>(R.id.rv_workout_history).adapter = historyAdapter
        }else{
            historyAdapter!!.notifyDataSetChanged()
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_workout_history).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.rv_workout_history).setHasFixedSize(true)
    }

    override fun showProgress() {
        findViewById<RecyclerView>(R.id.rv_workout_history).visibility = View.INVISIBLE
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<RecyclerView>(R.id.rv_workout_history).visibility = View.VISIBLE
        findViewById<View>(R.id.progress).visibility = View.INVISIBLE
    }

    override fun updateUI(workoutDates: List<Pair<String, List<Date>>>) {
        initAdapter(workoutDates)
    }

    override fun showError(message: String) {
        this@WorkoutHistoryActivity.alert(message)
    }
}
