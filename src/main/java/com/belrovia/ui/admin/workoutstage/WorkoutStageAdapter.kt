/*
 * Binds a list of workout stages to row_workout_list rows. Each row shows the stage name on a
 * background that alternates by position. A tap sends the row's index back to a
 * WorkoutStageIListener. The adapter holds the caller's MutableList by reference, so the caller
 * changes that list and then calls notify to refresh the rows.
 */
package com.belrovia.ui.admin.workoutstage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R
import com.belrovia.network.response.workout.WorkoutStagesResponse

class WorkoutStageAdapter(val context: Context, val workouts: MutableList<WorkoutStagesResponse>, val stageListener: WorkoutStageIListener) : RecyclerView.Adapter<WorkoutStageAdapter.WorkoutListViewHolder>() {

        /**
         * This adapter's own listener; each bind sets it to this adapter's stageListener.
         */
        var mClickListener: WorkoutStageIListener? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): WorkoutListViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_workout_list, parent, false)

            return WorkoutListViewHolder(view)
        }

        override fun getItemCount(): Int {
            // The count follows the shared list directly, so any change the owner makes to the
            // list shows up here as soon as it notifies.
            return workouts.size
        }

        override fun onBindViewHolder(viewholder: WorkoutListViewHolder, position: Int) {
            // Clicks go through mClickListener, not straight to stageListener, so this copy must
            // happen before the click handler below is set.
            mClickListener = stageListener
            // Stripes the rows: positions 0, 2 and 4 get admin_list_bg1, and positions 1, 3 and 5
            // get white.
            if (position % 2 == 0) {
                viewholder.llRoot.setBackgroundColor(context.resources.getColor(R.color.admin_list_bg1))
            } else {
                viewholder.llRoot.setBackgroundColor(context.resources.getColor(R.color.white))
            }

            viewholder.tvName?.text = workouts[position].name
            // The lambda captures the position given to this bind, so a click reports the index
            // the row had when it was last bound.
            viewholder.itemView?.setOnClickListener { mClickListener?.onStageClick(position) }

        }

        /**
         * Looks up the name text and the root layout once per inflated row, so later binds reuse
         * them.
         */
        class WorkoutListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName = view.findViewById<TextView>(R.id.tv_name)
            val llRoot = view.findViewById<LinearLayout>(R.id.ll_root)


        }
    }
