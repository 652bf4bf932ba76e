/*
 * Looks up a FAQ row's question, answer, arrow and link views once per inflated row, so binding
 * and showHide reuse them without searching again.
 */
package com.belrovia.ui.faq

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val tvQues = view.findViewById<TextView>(R.id.tvQuestion)
    val tvAns = view.findViewById<TextView>(R.id.tvAnswer)
    val ivArrow = view.findViewById<ImageView>(R.id.ivArrow)
    val tvLink = view.findViewById<TextView>(R.id.tvLink)
}
