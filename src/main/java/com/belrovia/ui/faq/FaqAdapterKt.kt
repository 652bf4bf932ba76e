@file:JvmName("FaqAdapterKt")

package com.belrovia.ui.faq

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.belrovia.R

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
                        "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en"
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
