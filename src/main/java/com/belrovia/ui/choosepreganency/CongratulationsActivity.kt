/*
 * Asks for a due date or a birth date, depending on the stage passed in, then forwards it to the
 * reminder screen. The stage text arrives as the "MESSAGE" extra. It selects both the message
 * shown and the date range the picker allows. A picked date is written into tvDate as "MMMM dd,
 * yyyy" text. Next converts that text to "yyyy-MM-dd" and sends it as the "DATE" extra together
 * with the stage.
 */
package com.belrovia.ui.choosepreganency

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.utils.DateUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CongratulationsActivity : BaseActivity() {
    /**
     * Stays as the empty string when the intent carries no "MESSAGE" extra.
     */
    var type: String? = ""
    private lateinit var calendar: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_congratulations)
        if (intent != null && intent.hasExtra("MESSAGE")) {
            type = intent.getStringExtra("MESSAGE")
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.tvNext).setOnClickListener {
            // Next does nothing until tvDate holds a real date, meaning it is non-empty and does
            // not contain the dummy_date placeholder text.
            if (findViewById<TextView>(R.id.tvDate).text.isNotEmpty() && !findViewById<TextView>(R.id.tvDate).text.contains(resources.getString(R.string.dummy_date))
            ) {
                val nextIntent = Intent(this, ReminderActivity::class.java)
                nextIntent.putExtra(IntentConstants.IS_REMINDER_EDIT, false)
                nextIntent.putExtra("MESSAGE", type)
                // The source pattern must match the one formatDate writes, or the conversion would
                // not read the text back.
                nextIntent.putExtra("DATE",DateUtil.convertDate(findViewById<TextView>(R.id.tvDate).text.toString(), "MMMM dd, yyyy", "yyyy-MM-dd"))
                startActivity(nextIntent)
            }
        }

        findViewById<TextView>(R.id.tvDate).setOnClickListener {
            // The "pregnant" stage gets the future due-date range. Every other stage, including an
            // empty one, gets the past birth-date range.
            if (type == (resources.getString(R.string.iam_pregnant))) {
                showDatePicker(false)
            } else {
                showDatePicker(true)
            }
        }
        setMessage(type)
        // This is set before any picker can be shown. That matters because formatDate, which uses
        // this lateinit field, runs only from the picker callback.
        calendar = Calendar.getInstance()
    }

    /**
     * For any stage other than pregnant or birth, tvMessage keeps whatever text the layout gives
     * it.
     */
    private fun setMessage(type: String?) {
        if (type == (resources.getString(R.string.iam_pregnant))) {
            findViewById<TextView>(R.id.tvMessage).text =
                (resources.getString(R.string.baby_will_born))
        } else if (type == (resources.getString(R.string.birth))) {
            findViewById<TextView>(R.id.tvMessage).text =
                (resources.getString(R.string.gave_birth))
        }
    }

    private fun showDatePicker(isBorn: Boolean) {
        val calendar1 = Calendar.getInstance()
        // Reopening the picker starts from the date already shown, parsed back with the same
        // pattern and default locale that formatDate uses.
        if (findViewById<TextView>(R.id.tvDate).text != null && findViewById<TextView>(R.id.tvDate).text.isNotEmpty() && findViewById<TextView>(R.id.tvDate).text != resources.getString(
                R.string.dummy_date
            )
        ) {
            calendar1.time =
                SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).parse(findViewById<TextView>(R.id.tvDate).text.toString())
        }

        // Start from the date already shown, otherwise from today
        val year = calendar1.get(Calendar.YEAR)
        val month = calendar1.get(Calendar.MONTH)
        val day = calendar1.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            this, { view: DatePicker?, y: Int, m: Int, d: Int ->
                findViewById<TextView>(R.id.tvDate).text = formatDate(y, m, d)
            }, year, month, day
        )
        if (isBorn) {
            // Birth date: within the last year, up to today
            val calendar = Calendar.getInstance()
            // The maximum is now. The minimum is one calendar year earlier, because the same
            // Calendar is shifted back after maxDate is read.
            datePickerDialog.datePicker.maxDate = calendar.timeInMillis
            calendar.add(Calendar.YEAR, -1)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                datePickerDialog.datePicker.minDate = calendar.timeInMillis
            } else {
                // On versions before Lollipop, the minimum is set one second earlier than the
                // computed time.
                datePickerDialog.datePicker.minDate = calendar.timeInMillis - 1000
            }
        } else {
            // Due date: from today up to 280 days ahead
            val calendar = Calendar.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                datePickerDialog.datePicker.minDate = calendar.timeInMillis
            } else {
                datePickerDialog.datePicker.minDate = calendar.timeInMillis - 1000
            }
            // The minimum is now and the maximum is 280 days later. DAY_OF_YEAR addition rolls
            // over into the next year when needed.
            calendar.add(Calendar.DAY_OF_YEAR, 280)
            datePickerDialog.datePicker.maxDate = calendar.timeInMillis
        }
        datePickerDialog.show()
    }

    private fun formatDate(year: Int, month: Int, day: Int): String {
        // The month from the DatePicker is zero-based, which matches Calendar's own month
        // numbering. Hour and minute are set to zero here and seconds just after. Milliseconds are
        // not touched.
        calendar[year, month, day, 0, 0] = 0 // Set the time to 00:00:00
        // This uses the default locale, matching the parse in showDatePicker and the pattern
        // passed to DateUtil.convertDate.
        val dateFormat = SimpleDateFormat("MMMM dd, yyyy")
        return dateFormat.format(calendar.time)
    }
}
