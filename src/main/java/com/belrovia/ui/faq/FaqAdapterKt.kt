@file:JvmName("FaqAdapterKt")

package com.belrovia.ui.faq

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.belrovia.R
import com.belrovia.utils.AppConstants

/**
 * Toggles a row's answer. Collapsing also hides the link and shows the down arrow, and expanding
 * shows the right arrow.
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
            // Only the fifth entry (index 4) shows the link text when expanded. Other rows never
            // show it.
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
