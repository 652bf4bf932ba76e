/*
 * Gives subclasses shared dialog helpers built on the custom_alert layout, one reusable progress
 * dialog, and launch helpers with fade transitions. Between onCreate and onDestroy each instance
 * listens through LocalBroadcastManager for NetworkClient's not-authorized intent. On receipt it
 * shows a session-expired dialog that can't be cancelled. Its button wipes the stored prefs, the
 * Facebook login, the WebView cookies, a saved files folder and the reminder alarm. It then
 * restarts at LoginActivity in a cleared task.
 */
package com.belrovia.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.facebook.login.LoginManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.CustomProgressDialog
import com.belrovia.network.NetworkClient
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import com.belrovia.ui.sigin.LoginActivity

import java.io.File

import kotlinx.android.synthetic.main.custom_alert.view.*

import org.apache.commons.io.FileUtils

open class BaseActivity : AppCompatActivity() {

    protected var mProgressDialog: CustomProgressDialog? = null

    /**
     * Shows a one-button message that closes only on Okay, since setCancelable(false) blocks back
     * presses and outside taps; nothing is shown while the activity is finishing.
     */
    fun alert(message: String) {
        val builder = AlertDialog.Builder(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        builder.setView(layout)
        val dialog = builder.create()

        layout.tv_alert_message.text = message

        dialog.setCancelable(false)

        layout.tv_alert_negative.visibility = View.GONE
        layout.tv_alert_title.visibility = View.GONE
        layout.tv_alert_positive.text = "Okay"
        layout.tv_alert_positive.setOnClickListener {
            dialog.dismiss()
        }
        if (!isFinishing) {
            dialog.show()
            // setLayout runs after show() so the full-width size applies to the window the dialog
            // has just set up; the other dialog helpers repeat this step.
            dialog.getWindow()?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }
    /**
     * The positive button, labelled Continue, and the negative one, labelled New Workout, each
     * dismiss the dialog first and then call the matching AlertResponse method.
     */
    fun alertWithCallbacks(message: String, response: AlertResponse) {
        val builder = AlertDialog.Builder(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        builder.setView(layout)
        val dialog = builder.create()

        layout.tv_alert_message.text = message

        dialog.setCancelable(false)

        layout.tv_alert_negative.visibility = View.VISIBLE
        layout.tv_alert_title.visibility = View.GONE
        layout.tv_alert_positive.text = "Continue"
        layout.tv_alert_negative.text = "New Workout"
        layout.tv_alert_positive.setOnClickListener {
            dialog.dismiss()
            response.positiveClick()
        }
        layout.tv_alert_negative.setOnClickListener {
            dialog.dismiss()
            response.negativeClick()
        }
        dialog.show()
        dialog.getWindow()?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }
    /**
     * The Okay button here does not dismiss the dialog; closing it or finishing the screen is left
     * to callback.onClick.
     */
    fun finishingAlertWithCallback(message: String, callback: FinishingAlert) {
        val builder = AlertDialog.Builder(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        builder.setView(layout)
        val dialog = builder.create()

        layout.tv_alert_message.text = message

        dialog.setCancelable(false)

        layout.tv_alert_negative.visibility = View.GONE
        layout.tv_alert_title.visibility = View.GONE
        layout.tv_alert_positive.text = "Okay"
        layout.tv_alert_positive.setOnClickListener {
            callback.onClick()
        }
        dialog.show()
        dialog.getWindow()?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }
    /**
     * context must be an Activity, or the cast in the click listener throws ClassCastException
     * when Okay is tapped; that activity is finished after the dialog is dismissed.
     */
    fun finishingAlert(message: String, context: Context) {
        val builder = AlertDialog.Builder(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        builder.setView(layout)
        val dialog = builder.create()

        layout.tv_alert_message.text = message

        dialog.setCancelable(false)

        layout.tv_alert_negative.visibility = View.GONE
        layout.tv_alert_title.visibility = View.GONE
        layout.tv_alert_positive.text = "Okay"
        layout.tv_alert_positive.setOnClickListener {
            dialog.dismiss()
            (context as Activity).finish()
        }
        dialog.show()
        dialog.getWindow()?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }
    fun finishingAlert(message: String, context: Context,buttonText:String) {
        val builder = AlertDialog.Builder(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        builder.setView(layout)
        val dialog = builder.create()

        layout.tv_alert_message.text = message

        dialog.setCancelable(false)

        layout.tv_alert_negative.visibility = View.GONE
        layout.tv_alert_title.visibility = View.GONE
        layout.tv_alert_positive.text =buttonText
        // Admin users, per the shared prefs, go to WorkoutStagesActivity in a fresh task that
        // clears the back stack. Others dismiss the dialog and finish context, which must be an
        // Activity. prefs must be set before the tap, since it is dereferenced with !!.
        layout.tv_alert_positive.setOnClickListener {
            if (Power20Application.prefs!!.isAdminUser){
                val intent = Intent(this, WorkoutStagesActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }else{
                dialog.dismiss()
                (context as Activity).finish()
            }

        }
        layout.tv_alert_negative.setOnClickListener {
                dialog.dismiss()
        }
        dialog.show()
        dialog.getWindow()?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }
    interface FinishingAlert {
        fun onClick()
    }

    interface AlertResponse {
        fun positiveClick()
        fun negativeClick()
    }

    /**
     * Builds the dialog on first use through initDialog and reuses it afterwards, so later calls
     * only change the message shown.
     */
    fun showProgressDialog(message: String) {
        initDialog()
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.show(message)
    }


    private fun initDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog(this)
        }
    }

    /**
     * Does nothing when no dialog exists yet or it is not showing; the instance is kept so
     * showProgressDialog can reuse it.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.hide()
                mProgressDialog!!.dismiss()
            }
        }
    }


    fun launchActivity(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
    /**
     * Assigning flags replaces any flags already set on the intent, and CLEAR_TASK with NEW_TASK
     * removes every activity in the task before starting the target.
     */
    fun launchActivityAsNewTask(intent: Intent) {
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Each BaseActivity between onCreate and onDestroy is registered, so one not-authorized
        // broadcast makes every such live screen build its own session-expired dialog.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            mAuthReceiver,
            IntentFilter(NetworkClient.NOT_AUTHORIZED_INTENT_CODE)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same receiver object registered in onCreate, so a destroyed activity
        // stops receiving broadcasts and showing dialogs.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(mAuthReceiver)
    }

    // Shows a session-expired dialog and sends the user back to login
    private val mAuthReceiver = object : BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so building the dialog here is
        // allowed. The property is created with the activity, before onCreate registers it.
        override fun onReceive(context: Context, intent: Intent) {
            val builder = AlertDialog.Builder(this@BaseActivity)
            val layout = LayoutInflater.from(this@BaseActivity).inflate(R.layout.custom_alert, null)
            builder.setView(layout)
            val alert = builder.create()
            layout.tv_alert_title.visibility=View.VISIBLE
            layout.tv_alert_title.text="Session expired"
            layout.tv_alert_message.text = "Please re-login to continue"
            alert.setCancelable(false)

            layout.tv_alert_negative.visibility = View.GONE
            layout.tv_alert_positive.text = "Okay"
            // Local data is cleared before LoginActivity starts as a new task, so the login screen
            // begins with no stored session and no screens left behind it.
            layout.tv_alert_positive.setOnClickListener {
                clearLocalData()
                launchActivityAsNewTask(Intent(applicationContext, LoginActivity::class.java))
            }
            alert.show()
            alert.getWindow()?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    /**
     * Order: prefs are cleared first, then the Facebook session if a LoginManager exists, then all
     * WebView cookies, the saved Main folder and the reminder alarm. prefs must be non-null, or
     * the !! throws before anything else is cleared.
     */
    private fun clearLocalData() {
        Power20Application.prefs!!.clear()
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut()
        }
        CookieSyncManager.createInstance(this)

        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        DeleteMainFile()
        cancelAlarm()

    }

    private fun cancelAlarm() {

        AlarmReceiver.cancelReminderAlarm(this)

    }

    /**
     * A missing folder, or a plain file at that path, is left as is. For a directory, its direct
     * entries are deleted one by one, and then FileUtils.deleteDirectory removes the folder and
     * anything still inside it.
     */
    private fun DeleteMainFile() {
        val folder =
            File(filesDir, "Power20Prenatal/Main")
        if (folder.isDirectory()) {
            val children = folder.list()
            for (i in children.indices) {
                File(folder, children[i]).delete()
            }
            FileUtils.deleteDirectory(folder);
        }
    }

    /**
     * Resizes the standard AlertDialog message, positive (button1) and negative (button2) views
     * from dimension resources, and skips any that aren't found. Call it after show(), because
     * before then the dialog's content is not created and each lookup returns null.
     */
    fun changeAlertSize(alert: AlertDialog) {
        val textSize = resources.getDimension(R.dimen.dp_alert_five)
        val buttonSize = resources.getDimension(R.dimen.dp_alert_four)
        val msgTxtView = alert.findViewById<TextView>(android.R.id.message)
        if (msgTxtView != null) {
            msgTxtView.textSize = textSize
        }
        val button1 = alert.findViewById<Button>(android.R.id.button1)
        if (button1 != null) {
            button1.textSize = buttonSize
        }
        val button2 = alert.findViewById<Button>(android.R.id.button2)
        if (button2 != null) {
            button2.textSize = buttonSize
        }
    }


}
