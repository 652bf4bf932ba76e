/*
 * Settings screen that sends every menu row to one click handler. Each row opens its screen,
 * shares the app through a plain-text chooser, opens a mail chooser for support, or asks the user
 * to confirm logout. Logout runs through SettingsPresenterImpl, which reports back through the
 * SettingsView callbacks this activity implements. On success the app restarts at
 * OnboardingActivity as a new task. The presenter is created in onCreate after the listeners are
 * bound, but it is only read once the user confirms logout.
 */
package com.belrovia.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.FeedbackActivityPower20
import com.belrovia.ui.WarningActivity
import com.belrovia.ui.aboutus.AboutUs
import com.belrovia.ui.faq.FaqActivity
import com.belrovia.ui.myaccount.MyAccountActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.ui.settings.presenter.SettingsPresenterImpl
import com.belrovia.ui.soundoptions.SoundOptionsActivity
import com.belrovia.ui.workouthistory.WorkoutHistoryActivity
import com.belrovia.utils.AppConstants

class SettingsActivity : BaseActivity(), View.OnClickListener, SettingsView {

    /**
     * Assigned in onCreate and read only from the logout dialog's Yes handler, which cannot run
     * before onCreate has finished.
     */
    private lateinit var presenter: SettingsPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Registers this activity as the listener for each row, so every tap goes through onClick.
        bindClickListener()
        // Set in code, so this text replaces whatever label the layout gives the feedback row.
        findViewById<TextView>(R.id.feedback).text = "FAQ's & Feedback"
        presenter = SettingsPresenterImpl(this, applicationContext)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Each of the eleven ids bound here has a matching branch in onClick, so a new row needs both
     * a binding here and a branch there.
     */
    private fun bindClickListener() {
        findViewById<TextView>(R.id.about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.faq).setOnClickListener(this)
        findViewById<TextView>(R.id.sound_options).setOnClickListener(this)
        findViewById<TextView>(R.id.support).setOnClickListener(this)
        findViewById<TextView>(R.id.feedback).setOnClickListener(this)
        findViewById<TextView>(R.id.my_account).setOnClickListener(this)
        findViewById<TextView>(R.id.logout).setOnClickListener(this)
        findViewById<TextView>(R.id.tvWarning).setOnClickListener(this)
        findViewById<TextView>(R.id.workout_history).setOnClickListener(this)
        findViewById<TextView>(R.id.reminders).setOnClickListener(this)
        findViewById<TextView>(R.id.share).setOnClickListener(this)
    }

    /**
     * The presenter calls this just before it starts the network logout request.
     */
    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE

    }

    /**
     * Called on logout success, on failure, and on the offline path, so the progress view never
     * stays visible after a logout attempt.
     */
    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE

    }

    override fun showAlert(message: String) {
        alert(message)
    }

    /**
     * The presenter calls this after it has cleared preferences, the Main files directory and the
     * reminder alarm.
     */
    override fun onLogoutSuccess() {
        launchActivityAsNewTask(Intent(this, OnboardingActivity::class.java))
    }

    /**
     * A null view is ignored, and an id with no branch falls through the when without doing
     * anything.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.about_us -> launchActivity(Intent(this, AboutUs::class.java))
                R.id.faq -> launchActivity(Intent(this, FaqActivity::class.java))
                R.id.feedback -> launchActivity(Intent(this, FeedbackActivityPower20::class.java))
                R.id.sound_options -> launchActivity(Intent(this, SoundOptionsActivity::class.java))
                R.id.my_account -> launchActivity(Intent(this, MyAccountActivity::class.java))
                // The text is the app name plus a link, and createChooser makes the system show
                // the app picker on every share.
                R.id.share -> {
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    val app_name = getString(R.string.app_name)
                    val shareBody = app_name + " \n https://share.example/fullbodyworkout"
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                    startActivity(Intent.createChooser(sharingIntent, "Share App Via :"))

                }
                // The support address, offered in a chooser like share above.
                R.id.support -> startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse(AppConstants.MAILTO)), "Support"))
                // This only opens the confirmation dialog; the network call starts after the user
                // taps Yes.
                R.id.logout -> showLogoutAlert()
                R.id.tvWarning -> callwarningActivity()
                R.id.workout_history -> launchActivity(Intent(this, WorkoutHistoryActivity::class.java))
                // The true IS_REMINDER_EDIT extra opens ReminderActivity for editing existing
                // reminders.
                R.id.reminders -> {
                    val reminderActivity = Intent(this, ReminderActivity::class.java)
                    reminderActivity.putExtra(IntentConstants.IS_REMINDER_EDIT, true)
                    launchActivity(reminderActivity)
                }
            }


        }
    }

    /**
     * WarningActivity gets the warning text under the "message" extra key, so that key has to
     * match the one WarningActivity reads.
     */
    private fun callwarningActivity() {
        val intent = Intent(this, WarningActivity::class.java)
        intent.putExtra("message", resources.getString(R.string.warning_message))
        launchActivity(intent)

    }

    /**
     * Builds the dialog from custom_alert with the title hidden and both buttons visible.
     */
    private fun showLogoutAlert() {
        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        val context = this
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.custom_alert, null)
        dialogBuilder.setView(dialogView)
        dialogView.findViewById<TextView>(R.id.tv_alert_message).text = resources.getString(R.string.logout_message)

        val alertDialog = dialogBuilder.create()
        // Turning off cancel means back and outside taps do nothing, so only Yes or No can close
        // the dialog.
        alertDialog.setCancelable(false)

        dialogView.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE

        dialogView.findViewById<TextView>(R.id.tv_alert_title).visibility = View.GONE


        dialogView.findViewById<TextView>(R.id.tv_alert_positive).text = "Yes"
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).text = "No"
        // The dialog is dismissed before logout starts, so the progress view that logout shows is
        // not hidden behind it.
        dialogView.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            alertDialog.dismiss()
            presenter.logout()
        }
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            alertDialog.dismiss()
        }
        // The window size is set after show(): full width, with the height wrapping the content.
        alertDialog.show()
        alertDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
