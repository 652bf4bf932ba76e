/*
 * A compound month-calendar view. It inflates control_calendar into itself, reads an optional
 * dateFormat attribute for the title, and on updateCalendar fills a seven-column RecyclerView with
 * 42 consecutive days starting on the Sunday on or before the first of the month. An inner adapter
 * renders each day, highlighting days that match an event date and greying out days outside the
 * shown month. updateCalendar depends on views found by initControl, which only the constructors
 * taking an AttributeSet run.
 */
package com.belrovia.ui.workouthistory.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends LinearLayout
{
	// for logging
	private static final String LOGTAG = "Calendar View";

	// how many days to show, defaults to six weeks, 42 days
	private static final int DAYS_COUNT = 42;

	// default date format
	private static final String DATE_FORMAT = "MMMM yyyy";

	// date format
	private String dateFormat;

	// internal components
	private LinearLayout header;
	private ImageView btnPrev;
	private ImageView btnNext;
	private TextView txtDate;
	private RecyclerView grid;

	// constructors
	public CalendarView(Context context)
	{
		// Only calls super. No layout is inflated and grid and txtDate stay null, so
		// updateCalendar cannot be used on an instance built this way.
		super(context);
	}
	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initControl(context, attrs);
	}
	public CalendarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initControl(context, attrs);
	}

	/**
	 * Load control xml layout
	 */
	private void initControl(Context context, AttributeSet attrs)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated views as children of this LinearLayout, so
		// findViewById below can find them.
		inflater.inflate(R.layout.control_calendar, this);

		loadDateFormat(attrs);

		assignUiElements();
	}

	private void loadDateFormat(AttributeSet attrs)
	{
		// The TypedArray is recycled in finally, so it is returned even if reading the attribute
		// throws.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);

		try
		{
			// try to load provided date format, and fallback to default otherwise
			dateFormat = ta.getString(R.styleable.CalendarView_dateFormat);
			// With no dateFormat attribute the title uses "MMMM yyyy": full month name, a space,
			// then a four-digit year.
			if (dateFormat == null)
				dateFormat = DATE_FORMAT;
		}
		finally
		{
			ta.recycle();
		}
	}

	private void assignUiElements()
	{
		// layout is inflated, assign local variables to components
		header = findViewById(R.id.calendar_header);
		txtDate = findViewById(R.id.calendar_date_display);
		grid = findViewById(R.id.calendar_grid);
	}

	/**
	 * Display dates correctly in grid
	 */
	public void updateCalendar()
	{
		// Shows the current month with no event highlights.
		updateCalendar(null, Calendar.getInstance());
	}

	/**
	 * Display dates correctly in grid
	 */
	public void updateCalendar(ArrayList<Date> events, Calendar currentDate)
	{
		ArrayList<Date> cells = new ArrayList<>();
        // Works on a clone, so the set and add calls below never change the caller's Calendar.
        Calendar calendar = (Calendar) currentDate.clone();

		// determine the cell for current month's beginning
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this counts the leading cells from
		// the previous month in a Sunday-first grid. If the first of the month is a Wednesday (4),
		// there are 3 leading cells. This holds regardless of the locale's first day of week.
		int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);

        // fill cells
        while (cells.size() < DAYS_COUNT)
        {
            // 42 cells are six rows of seven, which covers any month: at most 6 leading cells plus
            // 31 days is 37. Each cell keeps currentDate's time of day, but the adapter compares
            // only day, month and year.
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // update grid
		grid.setLayoutManager(new GridLayoutManager(getContext(), 7));
		// Only the month and year of this Date are used, to decide which cells to grey out.
		CalendarRecyclerAdapter adapter = new CalendarRecyclerAdapter(cells, events, currentDate.getTime());
		// Each call installs a new layout manager and adapter, replacing the previous grid
		// contents.
		grid.setAdapter(adapter);

		// update title
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        txtDate.setText(sdf.format(currentDate.getTime()));
	}

    private class CalendarRecyclerAdapter extends RecyclerView.Adapter<CalendarRecyclerAdapter.CalendarViewholder>
    {
        private ArrayList<Date> days;
        private ArrayList<Date> eventDays;
        private LayoutInflater inflater;
        private Date selectedMonth;

        public CalendarRecyclerAdapter(ArrayList<Date> days, ArrayList<Date> eventDays,
                                  Date selectedMonth)
        {
            this.days = days;
            this.selectedMonth = selectedMonth;
            this.eventDays = eventDays;
        }

        @Override
        public CalendarViewholder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.control_calendar_day, parent, false);
            return new CalendarViewholder(view);
        }

        @Override
        public void onBindViewHolder(CalendarViewholder holder, int position)
        {
            // day in question
            Date date = days.get(position);
            // The deprecated Date getters use the default time zone. getMonth is zero-based and
            // getYear counts from 1900; both are only compared with the same getters below, so the
            // offsets cancel.
            int day = date.getDate();
            int month = date.getMonth();
            int year = date.getYear();

            // Resource id 0 removes any background resource from the cell's frame.
            holder.dateBackground.setBackgroundResource(0);

            //setup background
            if (eventDays != null)
            {
                for (Date eventDate : eventDays)
                {
                    // Scans every event for each cell and stops at the first one on the same
                    // calendar day.
                    if (eventDate.getDate() == day && eventDate.getMonth() == month && eventDate.getYear() == year)
                    {
                        holder.dateTextView.setTextColor(getContext().getResources().getColor(R.color.white));
                        holder.dateTextView.setBackground(getContext().getResources().getDrawable(R.drawable.calendar_selected_solid));
                        break;
                    }
                }
            }

            // if this day is outside current month, grey it out
            if (month != selectedMonth.getMonth() || year != selectedMonth.getYear())
            {
                holder.dateTextView.setTextColor(getResources().getColor(R.color.greyed_out));
            }

            // set text
            holder.dateTextView.setText(String.valueOf(date.getDate()));
        }

        @Override
        public int getItemCount()
        {
            // This is always 42 when the adapter is created by updateCalendar.
            return days.size();
        }

        /**
         * Looks up the cell's text and background views once per inflated cell, so binding does
         * not search the view tree each time.
         */
        class CalendarViewholder extends RecyclerView.ViewHolder
        {
            private TextView dateTextView;
            private FrameLayout dateBackground;

            public CalendarViewholder(View itemView)
            {
                super(itemView);

                dateTextView = itemView.findViewById(R.id.date);
                dateBackground = itemView.findViewById(R.id.date_background);
            }
        }
    }
}
