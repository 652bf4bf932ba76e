/*
 * Shows workout options as single-choice rows, each with a label and a checked or unchecked icon.
 * Tapping a row clears every option's flag, marks that one, redraws the whole list and then
 * reports the choice through itemClick. The selection state therefore lives in the shared option
 * objects, not in the adapter.
 */
package com.belrovia.ui.beginner_workout_stages.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R
import com.belrovia.ui.beginner_workout_stages.model.FirstLevelOptions

import kotlinx.android.synthetic.main.item_first_level_options.view.*

class FirstLevelOptionsAdapter(val context: Context, val firstLevelOptionsList: List<FirstLevelOptions>, val itemClick: (FirstLevelOptions) -> Unit) : RecyclerView.Adapter<FirstLevelOptionsAdapter.FirstLevelOptionsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): FirstLevelOptionsViewHolder {
        return FirstLevelOptionsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_first_level_options,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return firstLevelOptionsList.size
    }

    override fun onBindViewHolder(holder: FirstLevelOptionsViewHolder, position: Int) {
        val firstLevelOptions = firstLevelOptionsList[position]
        holder.itemView.tvOptions.text = firstLevelOptions.option

        // The icon is taken from the flag on every bind, so a redraw after a tap swaps the icons
        // on both the old and the new row.
        if (firstLevelOptions.isChecked) {
            holder.itemView.ivCheckUncheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked))
        } else {
            holder.itemView.ivCheckUncheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unselected_preganency))
        }

        // Clearing all flags first leaves only the tapped option checked, and notifyDataSetChanged
        // redraws every row because the previously checked one may sit anywhere.
        holder.itemView.setOnClickListener {
            for (item in firstLevelOptionsList) {
                item.isChecked = false
            }
            firstLevelOptions.isChecked = true
            notifyDataSetChanged()
            // The callback runs after the flags are updated, so it sees the new selection.
            itemClick(firstLevelOptions)
        }
    }

    class FirstLevelOptionsViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
