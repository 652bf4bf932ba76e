/*
 * Binds each grouped entry to one row holding a CalendarView, so the row count equals the number
 * of groups. Binding passes the group's dates, plus its key parsed by DateHelper.parseMonthYear,
 * to updateCalendar.
 */
package com.belrovia.ui.workouthistory.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.helper.DateHelper
import com.belrovia.ui.workouthistory.custom.CalendarView
import java.util.ArrayList
import java.util.Date
import kotlin.Pair

class WorkoutHistoryAdapter(private val groupedList: List<Pair<String, List<Date>>>) :
    RecyclerView.Adapter<WorkoutHistoryAdapter.WorkoutHistoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutHistoryViewHolder {
        return WorkoutHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_calendar, parent, false))
    }

    override fun getItemCount(): Int = groupedList.size

    override fun onBindViewHolder(holder: WorkoutHistoryViewHolder, position: Int) {
      // The list is fixed at construction, so showing other groups needs a new adapter. The dates
      // are cast to ArrayList, so each group's list must be one at runtime.
      holder.calendarWidget.updateCalendar(groupedList[position].second as java.util.ArrayList<Date>
          , DateHelper.parseMonthYear(groupedList[position].first) )
    }

    class WorkoutHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val calendarWidget: CalendarView = view.findViewById(R.id.calendar_view)
    }

}
