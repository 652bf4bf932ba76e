/*
 * Shows cancellation reasons as single-choice radio rows. Tapping a row sets isSelected to true on
 * every entry whose text matches and false on the rest, redraws the whole list, and reports the
 * choice to the RadioChangeListener. The listener is also called whenever a selected row is bound,
 * so a preset selection reaches it without a tap. The list is held by reference and changed in
 * place.
 */
package com.belrovia.ui.cancelsubscription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R
import com.belrovia.ui.cancelsubscription.model.Reasonmodel

class CancelSubscriptionAdapter(
        var reasonList: ArrayList<Reasonmodel>,
        listener: RadioChangeListener
) : RecyclerView.Adapter<CancelSubscriptionAdapter.CancelSubscriptionViewHolder>() {

    private var radioChangeListener: RadioChangeListener = listener

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): CancelSubscriptionViewHolder {
        return CancelSubscriptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_cancel_subscription, parent, false))
    }

    override fun getItemCount(): Int = reasonList.size

    /**
     * The click lambda captures the position at bind time and reads reasonList at that index when
     * tapped.
     */
    override fun onBindViewHolder(viewholder: CancelSubscriptionViewHolder, position: Int) {
        viewholder.tvReason.text = reasonList[position].reason
        if (reasonList[position].isSelected) {
            viewholder.imgSelected.setImageDrawable(viewholder.context.getDrawable(R.drawable.ic_radio_button_selected))
            // Reporting during bind means the listener hears a preset selection, such as the row
            // the presenter marks at index 0, as soon as it is drawn, and again on each rebind.
            radioChangeListener.onRadioSelected(reasonList[position])
        } else {
            viewholder.imgSelected.setImageDrawable(viewholder.context.getDrawable(R.drawable.ic_unselected_reason))
        }
        viewholder.holderReason.setOnClickListener {
            // The flags are updated before reporting, so the redraw and the listener see the same
            // state.
            makeSelected(reasonList[position])
            radioChangeListener.onRadioSelected(reasonList[position])
        }

    }

    // Marks only the entry with the same reason text as selected.
    private fun makeSelected(reason: Reasonmodel) {
        reasonList.forEach {
            it.isSelected = reason.reason == it.reason
        }
        // Rebinds every row so each icon matches its flag; the newly selected row's bind then
        // calls onRadioSelected a second time.
        notifyDataSetChanged()
    }

    class CancelSubscriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvReason: TextView = view.findViewById(R.id.tv_reason)
        val imgSelected: ImageView = view.findViewById(R.id.img_selected)
        /**
         * Kept to resolve the radio drawables in onBindViewHolder.
         */
        val context: Context = view.context
        val holderReason: LinearLayout = view.findViewById(R.id.holder_reason)
    }
}
