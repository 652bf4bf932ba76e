/*
 * Looks up the type label, the selected-date text and the check icon once for each inflated row,
 * so every bind can reuse them.
 */
package com.belrovia.ui.myaccount

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class ViewHolderDate(view: View) : RecyclerView.ViewHolder(view) {
    val tvType = view.findViewById<TextView>(R.id.tvAccountType)
    val tvDate: TextView = view.findViewById(R.id.tvDateSelected)
    val ivCheckUncheck: ImageView = view.findViewById(R.id.ivCheckUncheck)
}
