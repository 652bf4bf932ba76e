/*
 * Shows the option list as rows with a checked or unchecked icon and enforces single selection.
 * Each row's click handler updates the shared AccountType list and calls notifyDataSetChanged,
 * which rebinds every row. A bind of the checked row reports that row's text to the listener. As a
 * result, the listener learns the current choice both on the first layout and after every tap.
 */
package com.belrovia.ui.choosepreganency

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

import java.util.ArrayList

class AccountTypeAdapter(
    val accountTypes: ArrayList<AccountType>,
    val context: Context, val typeListener: PregnancystateListener
) : RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.accounts_type_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The row's icon comes from the item's isChecked flag. Binding the checked item also calls
     * onTypeClick with its text, so the listener is notified during binding rather than from the
     * click itself.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each bind sets this adapter's own slot to its typeListener.
        mClickListener = typeListener
        holder.tvType?.let { it.text = this.accountTypes[position].type }
        if (this.accountTypes[position].isChecked) {
            holder.ivCheckUncheck.setImageDrawable(
                ContextCompat.getDrawable(
                    this.context,
                    R.drawable.ic_checked
                )
            )
            if (mClickListener != null) {
                mClickListener?.onTypeClick(this.accountTypes[position].type)
            }
        } else {
            holder.ivCheckUncheck.setImageDrawable(
                ContextCompat.getDrawable(
                    this.context,
                    R.drawable.ic_unselected_preganency
                )
            )
        }

        // Single selection: tapping an unchecked item unchecks all others
        holder.itemView.setOnClickListener {
            // The handler uses the position captured at bind time. Tapping an already checked row
            // does nothing, so at least one row stays selected.
            if (!this.accountTypes[position].isChecked) {
                for (item in this.accountTypes) {
                    item.isChecked = false
                }
                this.accountTypes[position].isChecked = true
                // This rebinds all rows, so the icons refresh and the newly checked row's bind
                // reports the new type to the listener.
                this.notifyDataSetChanged()
            }
        }

    }

    override fun getItemCount(): Int {
        return accountTypes.size
    }

    /**
     * One slot per adapter instance.
     */
    var mClickListener: PregnancystateListener? = null
}
