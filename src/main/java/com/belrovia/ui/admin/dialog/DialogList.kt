/*
 * Shows a dialog with a heading, a vertical list of strings and one positive button, all taken
 * from fragment arguments. newInstance packs the three values into a Bundle, and onCreateView
 * reads them back under the same keys. Button taps go to the host that implements DialogListener,
 * captured in onAttach.
 */
package com.belrovia.ui.admin.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

import java.util.ArrayList

class DialogList : DialogFragment() {
    private lateinit var dialogView : View
    private var listener : DialogListener? = null

    companion object {
        /**
         * Arguments go in a Bundle rather than a constructor so they come back when the system
         * recreates the fragment.
         */
        fun newInstance(positiveText: String, list: ArrayList<String>,heading: String): DialogList {
            val fragment = DialogList()
            val bundle = Bundle()
            bundle.putString("DIALOG_POSITIVE_TEXT", positiveText)
            bundle.putString("DIALOG_HEADER_TEXT", heading)
            bundle.putSerializable("DIALOG_LIST",list)
            fragment.arguments = bundle
            return fragment
        }
    }

    interface DialogListener {
        fun onPositiveClick()

        fun onNegativeClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement DialogListener, or this cast throws when the dialog
        // attaches.
        listener = context as DialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialogView = inflater.inflate(R.layout.dialog_list, container, false)
        // Casts the list stored by newInstance back to ArrayList<String>, so the dialog must be
        // created through newInstance for this argument to exist.
        val dataList = arguments?.getSerializable("DIALOG_LIST") as ArrayList<String>
        val adapter = DialogAdapter(dataList)
        val positiveText = arguments?.getString("DIALOG_POSITIVE_TEXT")
        dialogView.findViewById<TextView>(R.id.postive_btn).text = positiveText
        dialogView.findViewById<RecyclerView>(R.id.dailog_list).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        dialogView.findViewById<RecyclerView>(R.id.dailog_list).adapter = adapter
        dialogView.findViewById<TextView>(R.id.postive_btn).setOnClickListener { listener?.onPositiveClick() }
        dialogView.findViewById<TextView>(R.id.heading_dailog).text =arguments?.getString("DIALOG_HEADER_TEXT")
        return dialogView
    }
}
