/*
 * Binds FAQ entries to rows and opens or shuts each row on tap. onCreateViewHolder inflates a row
 * into a ViewHolder. onBindViewHolder fills in the question and answer, resets the row to
 * collapsed and installs a click listener, and the top-level showHide flips the answer, link and
 * arrow icon. The expanded state lives only in the views, not in the data list, so any rebind
 * collapses the row again.
 */
@file:JvmName("FaqAdapterKt")

package com.belrovia.ui.faq

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.utils.AppConstants

class FaqAdapter(val context: Context, val faqDataList: List<FaqDataModel>): RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.faq_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvQues.text = faqDataList[position].question
        holder.tvAns.text = faqDataList[position].answer
        // A recycled holder may come from an expanded row, so every bind starts collapsed.
        holder.tvAns.visibility = View.GONE
        holder.tvLink.visibility = View.GONE
        holder.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down))
        // The position is captured at bind time and passed to showHide, which uses it to decide
        // whether the link appears.
        holder.itemView.setOnClickListener{
            showHide(holder, context, position)
        }
    }

    override fun getItemCount(): Int {
        return faqDataList.size
    }


}

/**
 * Decides by the answer's current visibility: if it is visible, the row collapses, hiding the
 * answer and link and showing the down arrow; otherwise it expands, showing the answer and the
 * right arrow. A null holder or answer view makes the call do nothing.
 */
fun showHide(holder: ViewHolder?, context: Context, position: Int) {
    holder?.tvAns?.let {
        if (it.visibility == View.VISIBLE) {
            it.visibility = View.GONE
            holder?.tvLink?.visibility = View.GONE
            holder?.ivArrow!!.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_down
                )
            )
        } else {
            it.visibility = View.VISIBLE
            // Only the row at position 4 reveals tvLink, filled with AppConstants.PLAY_STORE_URL;
            // other rows expand without it.
            if(position == 4){
                holder?.let {
                    holder.tvLink.visibility = View.VISIBLE
                    holder.tvLink.text =
                        AppConstants.PLAY_STORE_URL
                }
            }
            holder?.ivArrow!!.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_right
                )
            )
        }
    }
}
