/*
 * Shows the user's account screen: name, email, subscription validity and plan label come from
 * stored preferences, and a single-choice list of workout stages is shown in a RecyclerView backed
 * by accountTypes. onCreate wires the views and asks the presenter for the profile. The
 * MyAccountView callbacks then fill the screen (updateUI), send the edited name with the chosen
 * stage and date to the presenter (hideProgress), and show a confirmation dialog
 * (updateUIProfile). accountTypes is shared state: the add…AccountTypes builders refill it,
 * onTypeClick and modifyDate leave exactly one entry checked, and getStage and getSelectedDate
 * read it back. getUserDetails must set user before any builder runs, because the builders read
 * that field.
 */
package com.belrovia.ui.myaccount

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.response.user.User
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.cancelsubscription.CancelSubscriptionActivity
import com.belrovia.ui.myaccount.presenter.MyAccountPresenterImpl
import com.belrovia.utils.DateUtil
import kotlinx.android.synthetic.main.activity_my_account.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MyAccountActivity : BaseActivity(), PregnancystateIListener, MyAccountView {
    /**
     * Set in onCreate and reused by formatDate for every picked date, so formatDate must not run
     * before onCreate.
     */
    private lateinit var calendar: Calendar
    /**
     * Read from the launching intent. When true, pressing the confirmation dialog's button also
     * finishes this activity.
     */
    var isfromdashboard = false
    private lateinit var presenter: MyAccountPresenterImpl
    /**
     * Assigned only in getUserDetails. The builders and addAccountTypes read it, so calling them
     * first throws UninitializedPropertyAccessException.
     */
    private lateinit var user: User
    /**
     * The adapter holds this same list instance, so every change to it must be followed by
     * notifyDataSetChanged for the rows to redraw.
     */
    val accountTypes: ArrayList<AccountTypeDate> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Defaults to false when the extra is absent.
        isfromdashboard = intent.getBooleanExtra("from_dashboard_full_body_workout", false)
        init()
        presenter = MyAccountPresenterImpl(this, applicationContext)
        presenter.getUserProfile()
        btnBack.setOnClickListener {
            onBackPressed()
        }
        // Initialised here, before any date can be formatted through formatDate.
        calendar = Calendar.getInstance()
        rvTypes.layoutManager = LinearLayoutManager(this)
        // The adapter is created before the profile fills accountTypes. The builders later notify
        // it through the non-null assertion on rvTypes.adapter, so this line must stay in
        // onCreate.
        rvTypes.adapter = AccountTypeDateAdapter(accountTypes, this, this)

        // The username field starts disabled once a name is loaded. This click is the only shown
        // path that re-enables it, puts the cursor at the end and raises the keyboard.
        ivEdit.setOnClickListener {
            etUsername.isEnabled = true
            etUsername.isFocusable = true
            etUsername.requestFocus()
            etUsername.setSelection(etUsername.text.length)
            showKeyboard()
        }

        tvCancelSubcription.setOnClickListener {
            launchActivity(Intent(this@MyAccountActivity, CancelSubscriptionActivity::class.java))
        }
        btnSave.setOnClickListener {
        }
        btnSave.visibility = View.INVISIBLE
        tvPrivacy.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://fitness-app.example/privacy-policy/")
            startActivity(intent)
        }
        tvTerms.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://fitness-app.example/terms/")
            startActivity(intent)
        }

        // Paid plans are shown as "Premium", any other plan by its own name
        when (Power20Application.prefs?.planType) {
            // With no stored plan type the label keeps whatever text the layout gives it.
            null -> {}
            "family" -> tvSubscription.text="Premium"
            "individual" -> tvSubscription.text="Premium"
            "free" -> tvSubscription.text=Power20Application.prefs?.planType
            else->tvSubscription.text=Power20Application.prefs?.planType
        }
    }

    /**
     * Hides the stage question label. For the "free" plan it also hides the cancel-subscription
     * link and its underline, using safe calls on both views.
     */
    fun init() {
        tvTypesLabel.visibility = View.GONE
        tvTypesLabel.text = getString(R.string.question_fullbody_workout)

        if (Power20Application.prefs?.planType == "free") {
            tvCancelSubcription?.visibility = View.GONE
            underline?.visibility = View.GONE
        }
    }

    /**
     * Requests the soft keyboard with the SHOW_FORCED flag, for the username field the edit icon
     * has just focused.
     */
    fun showKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Hides the keyboard only when some view holds focus, because the window token is taken from
     * that view. With nothing focused it does nothing.
     */
    fun closeKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = getCurrentFocus()
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(),
                0
            )
        }
    }

    /**
     * Fills the screen from the user stored in preferences. It runs from updateUI and again when
     * the confirmation dialog's button is pressed, so it must be safe to repeat.
     */
    private fun getUserDetails() {
        // Both non-null assertions throw if preferences or the stored user are missing.
        user = Power20Application.prefs!!.getUser()!!

        if (user.first_name != null) {
            etUsername.setText(user.first_name)
            // Disabled after loading so the name can be edited only through the edit icon.
            etUsername.isEnabled = false
        }
        if (user.email != null) {
            tvEmail.setText(user.email)
        }
        if (user.subscription_end_date != null) {
            if (user.subscription_end_date.length > 0) {
                // Reformats the end date from the server timestamp pattern (date, 'T', time with
                // milliseconds) to month name, two-digit day and year. An empty string is skipped
                // by the length check above.
                tvValidity.setText(
                    DateUtil.convertDate(
                        user.subscription_end_date,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS",
                        "MMMM dd, yyyy"
                    )
                )
            }
        }

        if (user.subscription_type != null) {
            if (user.subscription_type.length > 0) {
            }
        }

        // Only the first workout stage is used. It is always shown with the full-body options.
        if (user.userWorkoutStage != null) {
            if (user.userWorkoutStage.size > 0) {
                addFullBodyAccountTypes(user.userWorkoutStage.get(0))
            }
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    /**
     * Rebuilds accountTypes as the four full-body options, all unchecked with no date, then checks
     * the one matching the stored stage.
     */
    private fun addFullBodyAccountTypes(stage: WorkoutStages) {
        // Clearing first keeps repeated calls, such as the one after the confirmation dialog, from
        // appending a second set of rows.
        if (accountTypes.size > 0) {
            accountTypes.clear()
        }

        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.option_one_full_body_workout),
                false,
                ""
            )
        )
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.option_two_full_body_workout),
                false,
                ""
            )
        )
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.option_three_full_body_workout),
                false,
                ""
            )
        )
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.option_four_full_body_workout),
                false,
                ""
            )
        )

        // This local value shadows the parameter. The stage is read from the user field's first
        // entry, not from the argument.
        val stage = user.userWorkoutStage.get(0).onboard_stage
        // Compares against the API strings, not the display labels. At most one row is checked,
        // and an unmatched or null stage leaves all four unchecked.
        if (stage == resources.getString(R.string.option_one_full_body_workout_api)) {
            accountTypes[0]?.isChecked = true
        }
        else if (stage == resources.getString(R.string.option_two_full_body_workout_api)) {
            accountTypes[1]?.isChecked = true
        }
        else if (stage == resources.getString(R.string.option_three_full_body_workout_api)) {
            accountTypes[2]?.isChecked = true
        }
        else if (stage == resources.getString(R.string.option_four_full_body_workout_api)) {
            accountTypes[3]?.isChecked = true
        }
        // The non-null assertion relies on onCreate having set the adapter.
        rvTypes.adapter!!.notifyDataSetChanged()
    }

    private fun getSelected() {
        presenter.createWorkoutStage(getStage(), getSelectedDate())
    }

    /**
     * Maps the checked row's display label to the value sent to the server. For example, a checked
     * row labelled with option_two_full_body_workout returns option_two_full_body_workout_api. If
     * several rows are checked the last one wins, and with none checked or no label matched the
     * result is "".
     */
    fun getStage(): String {
        var state = ""
        for (accountTypeDate in accountTypes) {
            if (accountTypeDate.isChecked) {
                // The three pregnancy labels map to fixed strings ("conceive", "pregnant",
                // "birth"). Every other label maps to its own _api resource string.
                if (accountTypeDate.type == resources.getString(R.string.iam_preparing)) state =
                    "conceive" else if (accountTypeDate.type == resources.getString(R.string.iam_pregnant)) state =
                    "pregnant" else if (accountTypeDate.type == resources.getString(R.string.birth)) {
                    state = "birth"
                } else if (accountTypeDate.type == resources.getString(R.string.beginner_first_level_first_option)) {
                    state = resources.getString(R.string.beginner_first_level_first_option_api)
                } else if (accountTypeDate.type == resources.getString(R.string.beginner_first_level_second_option)) {
                    state = resources.getString(R.string.beginner_first_level_second_option_api)
                } else if (accountTypeDate.type == resources.getString(R.string.beginner_first_level_third_option)) {
                    state = resources.getString(R.string.beginner_first_level_third_option_api)
                } else if (accountTypeDate.type == resources.getString(R.string.beginner_first_level_fourth_option)) {
                    state = resources.getString(R.string.beginner_first_level_fourth_option_api)
                } else if (accountTypeDate.type == resources.getString(R.string.option_one_full_body_workout)) {
                    state = resources.getString(R.string.option_one_full_body_workout_api)
                } else if (accountTypeDate.type == resources.getString(R.string.option_two_full_body_workout)) {
                    state = resources.getString(R.string.option_two_full_body_workout_api)
                } else if (accountTypeDate.type == resources.getString(R.string.option_three_full_body_workout)) {
                    state = resources.getString(R.string.option_three_full_body_workout_api)
                } else if (accountTypeDate.type == resources.getString(R.string.option_four_full_body_workout)) {
                    state = resources.getString(R.string.option_four_full_body_workout_api)
                }
            }
        }
        return state
    }

    private fun getSelectedDate(): String {
        var date = ""
        // Keeps the date of the last checked row. Rows cleared by onTypeClick or modifyDate carry
        // "".
        for (accountTypeDate in accountTypes) {
            if (accountTypeDate.isChecked) {
                date = accountTypeDate.date

            }
        }
        // Turns a display-pattern date back into yyyy-MM-dd. An empty date is left untouched.
        if (date != null && date.length > 0) date = DateUtil.convertDate(
            date,
            "MMMM dd, yyyy",
            "yyyy-MM-dd"
        )
        date = DateUtil.getCurrentDate()!!

        return date
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    /**
     * Callback target of the date picker. Unchecks and clears every row, then checks the row at
     * position and stores the picked date, so exactly one row ends up with a date. An out-of-range
     * position throws.
     */
    private fun modifyDate(formatDate: String, position: Int) {
        for (accountTypeDate in accountTypes) {
            accountTypeDate.isChecked = false
            accountTypeDate.date = ""

        }
        accountTypes[position].isChecked = true
        accountTypes[position].date = formatDate
        rvTypes.adapter?.notifyDataSetChanged()
    }

    /**
     * Row-click handler from PregnancystateIListener. It enforces single choice in the same way as
     * modifyDate, but leaves every date empty, including the clicked row's.
     */
    override fun onTypeClick(position: Int) {
        for (accountTypeDate in accountTypes) {
            accountTypeDate.isChecked = false
            accountTypeDate.date = ""

        }
        accountTypes[position].isChecked = true
        rvTypes.adapter?.notifyDataSetChanged()
    }

    /**
     * Builds the three pregnancy options. The stored stage is applied only when workoutStages is
     * non-null.
     */
    private fun addAccountTypes(workoutStages: WorkoutStages?) {
        if (accountTypes.size > 0) {
            accountTypes.clear()
        }
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.iam_preparing),
                false,
                ""
            )
        )
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.iam_pregnant),
                false,
                ""
            )
        )
        accountTypes.add(AccountTypeDate(resources.getString(R.string.birth), false, ""))
        if (workoutStages != null) {
            // Reads the user field's first stage rather than the argument, so user must hold at
            // least one stage here.
            val stages = user.userWorkoutStage.get(0)
            // "conceive" only checks its row. "pregnant" and "birth" also copy the stage's due
            // date into the row through setValues. Any other value leaves all three unchecked.
            when (stages.onboard_stage) {
                "conceive" -> accountTypes[0]?.isChecked = true
                "pregnant" -> setValues(1, stages)
                "birth" -> setValues(2, stages)
            }
        }
        rvTypes.adapter!!.notifyDataSetChanged()
    }

    /**
     * Same rebuild-and-match flow as addFullBodyAccountTypes, using the four beginner labels and
     * their _api strings.
     */
    private fun addBeginnerAccountTypes(workoutStages: WorkoutStages?) {
        if (accountTypes.size > 0) {
            accountTypes.clear()
        }
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.beginner_first_level_first_option),
                false,
                ""
            )
        )
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.beginner_first_level_second_option),
                false,
                ""
            )
        )
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.beginner_first_level_third_option),
                false,
                ""
            )
        )
        accountTypes.add(
            AccountTypeDate(
                resources.getString(R.string.beginner_first_level_fourth_option),
                false,
                ""
            )
        )

        // This local value shadows the parameter, so the user field's first stage decides the
        // checked row.
        val stage = user.userWorkoutStage.get(0).onboard_stage
        if (stage == resources.getString(R.string.beginner_first_level_first_option_api)) {
            accountTypes[0]?.isChecked = true
        }
        else if (stage == resources.getString(R.string.beginner_first_level_second_option_api)) {
            accountTypes[1]?.isChecked = true
        }
        else if (stage == resources.getString(R.string.beginner_first_level_third_option_api)) {
            accountTypes[2]?.isChecked = true
        }
        else if (stage == resources.getString(R.string.beginner_first_level_fourth_option_api)) {
            accountTypes[3]?.isChecked = true
        }
        rvTypes.adapter!!.notifyDataSetChanged()
    }

    /**
     * Converts the server timestamp into the display pattern that showDatePicker parses and
     * getSelectedDate converts back. Only its leading date is read, as on the dashboard.
     */
    private fun setValues(i: Int, userWorkoutStage: WorkoutStages) {
        // i must be 0 to 2 for the pregnancy list. Larger values throw.
        accountTypes[i]?.isChecked = true
        accountTypes[i]?.date =
            DateUtil.convertDate(
                userWorkoutStage.stage_due_date,
                "yyyy-MM-dd",
                "MMMM dd, yyyy"
            )
    }

    /**
     * Opens a date picker seeded with initialDate, or with today when it is null or empty. The
     * picked day is formatted and stored on the row at position through modifyDate.
     */
    private fun showDatePicker(isBorn: Boolean, position: Int, initialDate: String?) {
        val myCalendar = Calendar.getInstance()
        if (initialDate != null && initialDate.length > 0) {
            // initialDate must use the display pattern written by formatDate and setValues.
            // Otherwise parse throws ParseException.
            myCalendar.time = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).parse(initialDate)
        }
        val year = myCalendar[Calendar.YEAR]
        val monthOfYear = myCalendar[Calendar.MONTH]
        val dayOfMonth = myCalendar[Calendar.DAY_OF_MONTH]

        // The dialog's zero-based month goes straight into formatDate, whose Calendar.set also
        // takes zero-based months, so no adjustment is needed.
        val datePickerDialog = DatePickerDialog(
            this, { view, selectedYear, selectedMonth, selectedDay -> modifyDate(formatDate(selectedYear, selectedMonth, selectedDay),position) },
            year, monthOfYear, dayOfMonth
        )

        // isBorn selects the range: the past year up to now for a birth, or now up to 280 days
        // ahead for a due date.
        if (isBorn) {
            // Birth date: within the last year
            val now = Calendar.getInstance()
            datePickerDialog.datePicker.maxDate = now.timeInMillis

            now.add(Calendar.YEAR, -1)

            // Before Lollipop the minimum is set one second earlier than now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                datePickerDialog.datePicker.minDate = now.timeInMillis
            } else {
                datePickerDialog.datePicker.minDate = now.timeInMillis - 1000
            }
        } else {
            // Due date: from today up to 280 days ahead
            val now = Calendar.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                datePickerDialog.datePicker.minDate = now.timeInMillis
            } else {
                datePickerDialog.datePicker.minDate = now.timeInMillis - 1000
            }

            // Adds 280 days to the same Calendar already used for minDate. The order matters:
            // minDate must be read before this shift.
            now.add(Calendar.DAY_OF_YEAR, 280)
            datePickerDialog.datePicker.maxDate = now.timeInMillis
        }
        datePickerDialog.show()
    }

    /**
     * Formats the picked day in the display pattern using the shared calendar. For example,
     * selectedMonth 0 gives the first month's name in the default locale.
     */
    private fun formatDate(selectedYear: Int, selectedMonth: Int, selectedDay: Int): String {
        // Kotlin's indexed set calls calendar.set(year, month, day, 0, 0, 0). Hours, minutes and
        // seconds are zeroed, and the pattern does not show milliseconds.
        calendar[selectedYear, selectedMonth, selectedDay, 0, 0] = 0
        val format = SimpleDateFormat("MMMM dd, yyyy")
        return format.format(calendar.time)
    }

    /**
     * View callback that reloads the screen from preferences.
     */
    override fun updateUI() {
        getUserDetails()
    }

    override fun showFinishingAlert(message: String) {
        finishingAlert(message, this);
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    /**
     * On success the spinner stays visible while the name, stage and date go to the presenter. It
     * is hidden only when isupdatesuccess is false.
     */
    override fun hideProgress(isupdatesuccess: Boolean) {
        if (isupdatesuccess) {
            // An empty name sends no update call.
            if (etUsername.text != null && etUsername.text.length > 0) {
                presenter.updateUserName(etUsername.text.toString(), getStage(), getSelectedDate())
            }
        } else {
            progress.visibility = View.GONE
        }
    }

    override fun updateUIProfile() {
        val successMessage = getString(R.string.profile_saved_successfully)
        showSuccessProfile(successMessage)
    }

    /**
     * Shows a non-cancelable confirmation built from custom_alert, with the title and negative
     * button hidden and the positive button labelled "Okay".
     */
    fun showSuccessProfile(successMessage: String) {
        val alertDialog =
            AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val customView: View = inflater.inflate(R.layout.custom_alert, null)
        alertDialog.setView(customView)

        val message = customView.findViewById<TextView>(R.id.tv_alert_message)
        message.text = successMessage


        val dialog: AlertDialog = alertDialog.create()
        // Non-cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false)
        val negative = customView.findViewById<TextView>(R.id.tv_alert_negative)
        val title = customView.findViewById<TextView>(R.id.tv_alert_title)
        val positive = customView.findViewById<TextView>(R.id.tv_alert_positive)
        negative.visibility = View.GONE
        title.visibility = View.GONE
        positive.text = "Okay"
        positive.setOnClickListener {
            // Reloads the fields from preferences before dismissing. From the dashboard entry the
            // activity then finishes.
            getUserDetails()
            dialog.dismiss()
          if( isfromdashboard) {
              finish()
          }
        }
        negative.setOnClickListener { view2 -> dialog.dismiss() }
        dialog.show()
        val window =
            dialog.window
        // Stretches the dialog to full width with content height. This is applied after show().
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

    }

    /**
     * Hides the keyboard whenever the screen stops, so it does not stay open once the activity is
     * no longer visible.
     */
    override fun onStop() {
        super.onStop()
        closeKeyboard()
    }
}
