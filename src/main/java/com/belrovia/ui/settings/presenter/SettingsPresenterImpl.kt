/*
 * Logs the user out. It first checks connectivity, then calls the network client's logout on an io
 * thread and handles the result on the main thread. On success it clears preferences, deletes the
 * Main files directory and cancels the reminder alarm. It then tells the view to navigate, logs
 * out of LoginManager and removes cookies. On failure it hides progress and shows the error
 * message only when one exists.
 */
package com.belrovia.ui.settings.presenter

import android.content.Context
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.facebook.login.LoginManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.NetworkClient
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import com.belrovia.ui.settings.SettingsView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.apache.commons.io.FileUtils

class SettingsPresenterImpl(private val settingsView: SettingsView,
                            private val context: Context) : SettingsPresenter {

    /**
     * Null until the first logout, and replaced on each call, so clear() only reaches the most
     * recent subscription.
     */
    private var compositeDisposable: CompositeDisposable? = null
    override fun logout() {
        // When offline, no request is made; the user only sees the network_error alert.
        if (NetworkUtils.isNetworkAvailable()) {
            settingsView.showProgress()
            compositeDisposable = CompositeDisposable()
            // subscribeOn runs the request on the io scheduler wherever it appears in the chain,
            // while observeOn delivers the result to the main thread, where the view callbacks
            // touch views.
            compositeDisposable?.add(NetworkClient
                    .getNetworkClient(context)
                    .logout()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ handleSuccess() }, {
                        handleFail(it.message)
                    }))
        } else {
            settingsView.hideProgress()
            settingsView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    private fun handleSuccess() {

        // The !! throws if the application's prefs is still null.
        Power20Application.prefs!!.clear()
        DeleteMainFile()
        cancelAlarm()
        settingsView.hideProgress()
        settingsView.onLogoutSuccess()

        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut()
        }
        // Clears every WebView cookie, including any session cookies left from login.
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().removeAllCookie()
    }

    private fun cancelAlarm() {
        AlarmReceiver.cancelReminderAlarm(context)
    }

    /**
     * Removes each direct child first, then deleteDirectory removes the directory and anything
     * left inside it; if the path is not a directory, nothing happens.
     */
    private fun DeleteMainFile() {
        val file: File = File(context.getFilesDir(), "Power20Prenatal/Main")
        if (file.isDirectory) {
            val listFiles: Array<String> = file.list()
            val listFilesLength: Int = listFiles.size
            // deleting files Main directory
            for (i in 0..listFilesLength - 1) {
                File(file, listFiles[i]).delete()
            }
            FileUtils.deleteDirectory(file)
        }

    }

    /**
     * A null message hides progress without showing any alert.
     */
    private fun handleFail(error: String?) {
        settingsView.hideProgress()
        error?.let {
            settingsView.showAlert(error)
        }
    }

    /**
     * CompositeDisposable.clear disposes the current subscription but leaves the container usable.
     */
    override fun clear() {
        compositeDisposable?.clear()
    }
}
