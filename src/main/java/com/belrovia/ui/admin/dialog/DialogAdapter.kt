/*
 * Binds a list of workout names to RecyclerView rows. Each row inflates row_dialog, is wrapped in
 * a DialogViewholder, and shows the name at its position in the given list.
 */
package com.belrovia.ui.admin.dialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

import java.util.ArrayList

class DialogAdapter(private val workoutList: ArrayList<String>): RecyclerView.Adapter<DialogViewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogViewholder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_dialog, parent, false)
        return DialogViewholder(view)
    }

    override fun getItemCount(): Int = workoutList.size

    override fun onBindViewHolder(holder: DialogViewholder, pos: Int) {
        val workoutName = workoutList[pos]
        holder.workoutName.text = workoutName
    }
}
