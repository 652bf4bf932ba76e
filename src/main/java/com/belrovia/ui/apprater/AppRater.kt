/*
 * Counts calls to checkAppVersion in the app's stored preferences and shows a prompt to rate the
 * app when that count hits set values. checkAppVersion first resets the count if AndroidUtils
 * reports a version change, then adds one and checks the new value, so each app version gets its
 * own schedule of prompts. The rating dialog's positive button opens the store listing. Its
 * negative button opens a second dialog that offers feedback by email. Both outside launches catch
 * ActivityNotFoundException and show a toast instead. Every method reads Power20Application.prefs
 * with !!, so it must be set before any call.
 */
package com.belrovia.ui.apprater

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.utils.AndroidUtils

class AppRater {

    /**
     * Reads and writes the count through prefs, so a null prefs throws NullPointerException here.
     */
    fun incrementReviewCount() {
        Power20Application.prefs!!.reviewCount =
            Power20Application.prefs!!.reviewCount + 1
    }

    /**
     * Only checkAppVersion calls this, on a version change, so the prompt schedule starts again at
     * the next increment.
     */
    private fun resetReviewCount() {
        Power20Application.prefs!!.reviewCount = 0
    }

    /**
     * The threshold matches the second prompt count; for example, a count of 4 gives false and 5
     * or more gives true, whether or not any dialog was shown.
     */
    fun showRateButton(): Boolean {
        return Power20Application.prefs!!.reviewCount >= 5
    }

    /**
     * The reset runs before the increment, so the first call after an update leaves the count at
     * 1, not 0.
     */
    fun checkAppVersion(context: Context) {
        if (AndroidUtils.isAppVersionChanged()) {
            AndroidUtils.saveCurrentAppVersion()
            resetReviewCount()
        }
        incrementReviewCount()

        // Only exact counts prompt. Counts 3, 5, 15 and 30 show the dialog, while 4 or 31 do not,
        // so after the 30th call no prompt appears until the version changes.
        when (Power20Application.prefs!!.reviewCount) {
            3 -> showRateDialog(context)
            5 -> {
                showRateDialog(context)
            }
            15 -> {
                showRateDialog(context)
            }
            30 -> showRateDialog(context)
        }
    }

    /**
     * Fills the shared custom_alert layout with the rating texts and shows the title. The dialog
     * cannot be cancelled, so the user has to press one of the two buttons.
     */
    private fun showRateDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        val view =
            LayoutInflater.from(context).inflate(R.layout.custom_alert, null)

        builder.setView(view)
        view.findViewById<TextView>(R.id.tv_alert_title).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_alert_title).text =
            context.getString(R.string.rating_title)
        view.findViewById<TextView>(R.id.tv_alert_message).text =
            context.getString(R.string.rating_message)
        // The dialog is created before the listeners are set so that the click lambdas can capture
        // it and dismiss it.
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(false)

        view.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_alert_positive).text =
            context.getString(R.string.rating_positive_button)
        view.findViewById<TextView>(R.id.tv_alert_negative).text =
            context.getString(R.string.rating_negative_button)

        view.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            dialog.dismiss()
            launchPlayStore(context)
        }

        view.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            showNotNow(context)
            dialog.dismiss()
        }

        dialog.show()

        // Stretches the window to full width with content height; dialog.window may be null, hence
        // the safe call.
        val window: Window? = dialog.window
        window?.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Reuses the same layout with the title hidden. Positive closes and opens the mail app;
     * negative only closes.
     */
    private fun showNotNow(context: Context) {
        val builder = AlertDialog.Builder(context)
        val view =
            LayoutInflater.from(context).inflate(R.layout.custom_alert, null)
        builder.setView(view)
        view.findViewById<TextView>(R.id.tv_alert_message).text =
            context.getString(R.string.feedback_description)
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(false)

        view.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_alert_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_alert_positive).text =
            context.getString(R.string.feedback_positive_button)
        view.findViewById<TextView>(R.id.tv_alert_negative).text =
            context.getString(R.string.feedback_negative_button)

        view.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            dialog.dismiss()
            openMail(context)
        }

        view.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

        val window: Window? = dialog.window
        window?.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits matching to email apps, and the subject comes from a
     * string resource. If no app matches, the catch shows a toast instead of crashing.
     */
    private fun openMail(context: Context) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject))
        }
        intent.data = Uri.parse("mailto:support@example-studio.example")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Not supported!", Toast.LENGTH_LONG).show()
        }
    }

    fun launchPlayStore(context: Context) {
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show()
        }
    }
}
