/*
 * Supplies the loading footer row for a paginated RecyclerView through the paginate library's
 * LoadingListItemCreator hook. It inflates custom_loading_list_item into a VH holder. On each bind
 * it reads a flag set by setLoadervisibiltiy and switches the row's loading_progress bar between
 * VISIBLE and GONE.
 */
package com.belrovia.ui.admin.workoutlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.paginate.recycler.LoadingListItemCreator
import com.belrovia.R

class CustomLoadingListItemCreator : LoadingListItemCreator {


    /**
     * Starts true. It is read only in onBindViewHolder, so a change takes effect the next time the
     * footer row is bound.
     */
    private var isLoaderVisible: Boolean = true

    fun setLoadervisibiltiy(loaderVisibilty: Boolean) {
        isLoaderVisible = loaderVisibilty
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_loading_list_item, parent, false)
        // Wraps the row in VH, which finds loading_progress once when it is built;
        // onBindViewHolder still looks the bar up again through itemView.
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (!isLoaderVisible) {
            holder.itemView.findViewById<ProgressBar>(R.id.loading_progress).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
        }

    }

}
