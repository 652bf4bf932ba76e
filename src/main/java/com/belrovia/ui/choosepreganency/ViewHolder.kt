/*
 * Caches one option row's label and check icon. tvType is nullable, so the adapter sets its text
 * only when the label view exists.
 */
package com.belrovia.ui.choosepreganency

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvType: TextView? = itemView.findViewById<TextView>(R.id.tvAccountType)
    val ivCheckUncheck: ImageView = itemView.findViewById(R.id.ivCheckUncheck)
}
