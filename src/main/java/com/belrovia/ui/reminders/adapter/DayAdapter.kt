/*
 * Shows one cell per entry of an Alarm's reminderDays list in a RecyclerView, giving each cell a
 * one-letter label and a selected or unselected background. A tap passes only the cell's position
 * to the DayListener. The adapter never changes the list itself, so the caller must pass an
 * updated Alarm to updateDays before the new state appears.
 */
package com.belrovia.ui.reminders.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.ui.reminders.model.Alarm

class DayAdapter(private var alarm: Alarm, private val listener: DayListener)
    : RecyclerView.Adapter<DayAdapter.DayViewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewholder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_day , parent, false)
        return DayViewholder(view)
    }

    override fun getItemCount() = alarm.reminderDays.size

    override fun onBindViewHolder(holder: DayViewholder, position: Int) {
        val isDayOn =  alarm.reminderDays[position]
        holder.day.text = getLabel(position)
        // A true entry gets the selected background and a false entry gets the unselected one.
        if (isDayOn) holder.day.background = holder.day.context.resources.getDrawable(R.drawable.day_selected)
        else holder.day.background = holder.day.context.resources.getDrawable(R.drawable.day_unselected)

        holder.itemView.setOnClickListener{
            // The position is captured at bind time, and updateDays rebinds every row, so the
            // index stays current.
            listener.onDayClick(position)
        }
    }

    fun updateDays(alarm: Alarm){
        this.alarm = alarm
        // Every row is redrawn because no change positions are known.
        notifyDataSetChanged()
    }

    private fun getLabel(position: Int): String{
        return when(position){
            // Positions 0 to 6 read S, M, T, W, T, F, S; any other position gets an empty label.
            0, 6 -> "S"
            1 -> "M"
            2, 4 -> "T"
            3 -> "W"
            5 -> "F"
            else -> ""
        }
    }

    class DayViewholder(view: View): RecyclerView.ViewHolder(view){
        val day: TextView = view.findViewById(R.id.tv_day)
    }

    interface DayListener{
        fun onDayClick(position: Int)
    }
}
