/*
 * Binds a list of AccountTypeDate rows into ViewHolderDate items. Each row shows its type and date
 * text, plus a checked or unchecked icon, and a tap on the row is passed to a
 * PregnancystateIListener by position. The list is read again on every bind, so changes to it show
 * only after the adapter is notified.
 */
package com.belrovia.ui.myaccount

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R

class AccountTypeDateAdapter(
        val accountTypes: ArrayList<AccountTypeDate>,
        val context: Context,
        val typeListener: PregnancystateIListener
) : RecyclerView.Adapter<ViewHolderDate>() {

    /**
     * Each adapter keeps its own, and each bind sets it to this adapter's typeListener.
     */
    var mClickListener: PregnancystateIListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDate {
        return ViewHolderDate(LayoutInflater.from(parent.context).inflate(R.layout.accounts_type_date_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolderDate, position: Int) {

        mClickListener = typeListener

        // tvType has a platform type from findViewById, so it is written through a safe call;
        // tvDate and ivCheckUncheck are declared non-null.
        holder.tvType?.text = accountTypes[position].type
        holder.tvDate.text = accountTypes[position].date
        if (accountTypes[position].isChecked) {
            holder.ivCheckUncheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked))
        } else {
            holder.ivCheckUncheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unselected_preganency))
        }
        // The tap reports the position captured when this row was last bound.
        holder.itemView.setOnClickListener {
            if (null != mClickListener) {
                mClickListener?.onTypeClick(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return accountTypes.size
    }
}
