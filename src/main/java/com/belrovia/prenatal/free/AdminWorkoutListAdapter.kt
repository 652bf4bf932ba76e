/*
 * Binds a mutable list of workouts to rows inflated from row_workout, showing each one's name,
 * sequence number and published or draft state on alternating backgrounds. Taps on a row's preview
 * and publish views go to the WorkoutUpdateIListener given at construction, along with that row's
 * workout. addData grows the list in place and reports only the new range to the RecyclerView.
 */
package com.belrovia.prenatal.free

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R
import com.belrovia.network.response.workout.Workouts

class AdminWorkoutListAdapter(context: Context, workoutsList: MutableList<Workouts>, listener: WorkoutUpdateIListener) : RecyclerView.Adapter<AdminWorkoutListAdapter.AdminWorkoutListViewHolder>() {

    private val mContext = context
    /**
     * The list is stored as passed, not copied, so addData's addAll also grows the caller's list,
     * and any outside change to it must be followed by a notify call.
     */
    var workoutsList = workoutsList
    val listener =listener

    /**
     * This adapter's own listener, set on each bind, so taps go to the screen that shows the row.
     */
    var mClickListener: WorkoutUpdateIListener? = null

    class AdminWorkoutListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvSequence = view. findViewById<TextView>(R.id.tv_sequence)
        val tvPreview = view. findViewById<TextView>(R.id.tv_preview)
        val tvPublish = view. findViewById<TextView>(R.id.tv_publish)
        val tvDraft = view. findViewById<TextView>(R.id.tv_draft)
        val llRoot =view.findViewById<LinearLayout>(R.id.ll_root)
    }


    /**
     * Inflated with attachToRoot false because the RecyclerView itself adds the row view to the
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): AdminWorkoutListAdapter.AdminWorkoutListViewHolder {
        return AdminWorkoutListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_workout, parent, false))
    }

    override fun getItemCount(): Int {
        return workoutsList.size
    }

    override fun onBindViewHolder(viewholder: AdminWorkoutListViewHolder, position: Int) {
        mClickListener=listener
        // Even positions get admin_list_bg1 and odd ones white, so rows 0, 1 and 2 come out bg1,
        // white, bg1.
        if (position % 2 == 0) {
            viewholder.llRoot.setBackgroundColor(mContext.resources.getColor(R.color.admin_list_bg1))
        } else {
            viewholder.llRoot.setBackgroundColor(mContext.resources.getColor(R.color.white))
        }
        viewholder.tvName?.text = workoutsList[position].name
        viewholder.tvSequence?.text =  workoutsList[position].sequence_no

        // Status is compared as a string: "1" shows the publish label and "0" the draft label,
        // while any other value changes neither view's visibility.
        if(workoutsList[position].status=="1")
        {
            viewholder.tvPublish.visibility = View.VISIBLE
            viewholder.tvDraft.visibility =View.GONE
        }else if (workoutsList[position].status=="0"){
            viewholder.tvPublish.visibility =View.GONE
            viewholder.tvDraft.visibility = View.VISIBLE
        }
        // The listener captures the position from this bind, so the workout passed is whatever
        // sits at that index in workoutsList when the view is tapped.
        viewholder.tvPreview.setOnClickListener {
            if (mClickListener != null) {
                if (mClickListener != null) {
                    mClickListener!!.onPreviewClick(workoutsList[position])
                }

            }
        }
        viewholder.tvPublish.setOnClickListener {
            if (mClickListener != null) {
                if (mClickListener != null) {
                    mClickListener!!.onUpdateClick(workoutsList[position])
                }
            }
        }
    }

    /**
     * Appends to the end. With 10 rows and 5 added, this notifies 5 rows inserted from index 10.
     */
    fun addData(workoutsList: List<Workouts>) {
        val previousSize: Int = this.workoutsList.size
        this.workoutsList.addAll(workoutsList)
        notifyItemRangeInserted(previousSize, this.workoutsList.size - previousSize)
    }

}
