/*
 * Keeps the row's workout TextView, found once, so DialogAdapter can set its text on each bind.
 */
package com.belrovia.ui.admin.dialog

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

class DialogViewholder(view: View): RecyclerView.ViewHolder(view) {
    val workoutName = view.findViewById<TextView>(R.id.workout)
}
