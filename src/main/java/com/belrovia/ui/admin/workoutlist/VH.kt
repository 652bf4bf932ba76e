/*
 * A holder for the loading footer row that finds and keeps its loading_progress bar when it is
 * constructed.
 */
package com.belrovia.ui.admin.workoutlist

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.belrovia.free.R

class VH : RecyclerView.ViewHolder {
    var loadingProgress: ProgressBar

    constructor(itemView: View) : super(itemView) {
        loadingProgress = itemView.findViewById(R.id.loading_progress)
    }
}
