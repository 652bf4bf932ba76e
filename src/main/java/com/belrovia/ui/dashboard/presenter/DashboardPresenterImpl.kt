/*
 * Presenter for the dashboard screen. It runs network requests on the io scheduler and hands each
 * result to DashboardView on the main thread. It also writes user flags into
 * Power20Application.prefs. Notification settings become an Alarm that is saved to prefs and then
 * passed to the view. The subscription check has two modes that share one failure handler. Posting
 * a completed workout always leads to a fresh subscription check. Every request's subscription is
 * held in compositeDisposable until clear() runs.
 */
package com.belrovia.ui.dashboard.presenter

import android.content.Context
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.DasboardCountRequest
import com.belrovia.network.request.WorkoutCompleteRequest
import com.belrovia.network.response.BeginnerDashboardProgress
import com.belrovia.network.response.dashboard.CheckSubscriptionResponse
import com.belrovia.network.response.dashboard.DasboardCountResponse
import com.belrovia.network.response.notification.NotificationResponse
import com.belrovia.network.response.workoutcompletion.WorkoutCompletionResponse
import com.belrovia.ui.dashboard.DashboardView
import com.belrovia.ui.reminders.model.Alarm
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

/**
 * view receives every result and alert. context is used only to build the network client and to
 * read string resources.
 */
class DashboardPresenterImpl(private val view : DashboardView, private val context : Context) : DashboardPresenter {




    /**
     * Every request adds its subscription to this one container, which clear() disposes when the
     * screen is destroyed.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * A success with a usable time builds an Alarm. A failure only resets
     * isDashboardAlarmTriggered and shows nothing.
     */
    override fun getNotificationReminder() {
        // subscribeOn(io) runs the request on a background thread wherever it sits in the chain.
        // observeOn(main) runs the handlers on the main thread, where they may touch the view.
        val observable: Observable<NotificationResponse> =
            NetworkClient.getNetworkClient(context)
                .getUserNotificationSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

        compositeDisposable.add(observable.subscribe(this::handleGetNotificationSuccess, this::handleGetNotificationFailure))
    }
    /**
     * The three date strings go into the request exactly as given. No format is checked here.
     */
    fun getDashboardCount(currentDate:String, startDate:String, endDate:String) {
        val request = DasboardCountRequest(currentDate, startDate, endDate)
        val observable: Observable<DasboardCountResponse> =
            NetworkClient.getNetworkClient(context)
                .getDashboardCount(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

        compositeDisposable.add(
            observable.subscribe(
                this::getDashboardCountSuccess,
                this::getDashboardCountFailure
            )
        )
    }
    private fun getDashboardCountSuccess(result: DasboardCountResponse) {
        // Only the first element of totalCount is shown. Its count text is converted with toInt,
        // so "4" becomes 4.
        view.showWeeklyWorkoutCount(result.totalCount.get(0).count.toInt())
    }
    private fun getDashboardCountFailure(throwable: Throwable) {
        // The same fixed message appears whatever the throwable was.
        view.showAlert("Dashbord count is empty")
    }

    private fun handleGetNotificationSuccess(notificationResponse: NotificationResponse) {
        // Only a present time other than the literal "N/A" sets up an alarm. Otherwise nothing
        // changes, including the triggered flag.
        if (notificationResponse.user?.notify_time != null && notificationResponse.user?.notify_time != "N/A"
        ) {
            setupTimeAndDays(notificationResponse)
        }
    }

    private fun setupTimeAndDays(notificationResponse: NotificationResponse) {
        // This flag is set before the time is parsed. The failure path sets it back to false.
        Power20Application.prefs!!.isDashboardAlarmTriggered  = true
        val alarm = Alarm()
        val notifyTime = notificationResponse.user.notify_time
        val notifyDay = notificationResponse.user.notify_day

        // The time is split on ':' and the first two parts are used. "07:30" gives hour 7 and
        // minute 30. Any further part is ignored.
        val timeArray = notifyTime.split(":")
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, timeArray[0].toInt())
        calendar.set(Calendar.MINUTE, timeArray[1].toInt())
        // Calendar starts from now, so this is today at the given hour and minute, with the
        // current seconds and milliseconds kept.
        alarm.reminderTimeInMillis = calendar.timeInMillis

        // reminderDays is indexed from Sunday (0) to Saturday (6)
        if (notifyDay.monday.toLowerCase() == "yes") {
            // Each day compares case-insensitively, so "Yes" sets true and "NO" sets false. Any
            // other value leaves that slot at the Alarm's own default.
            alarm.reminderDays.set(1, true)
        } else if (notifyDay.monday.toLowerCase() == "no") {
            alarm.reminderDays.set(1, false)
        }
        if (notifyDay.tuesday.toLowerCase() == "yes") {
            alarm.reminderDays.set(2, true)
        } else if (notifyDay.tuesday.toLowerCase() == "no") {
            alarm.reminderDays.set(2, false)
        }
        if (notifyDay.wednesday.toLowerCase() == "yes") {
            alarm.reminderDays.set(3, true)
        } else if (notifyDay.wednesday.toLowerCase() == "no") {
            alarm.reminderDays.set(3, false)
        }
        if (notifyDay.thursday.toLowerCase() == "yes") {
            alarm.reminderDays.set(4, true)
        } else if (notifyDay.thursday.toLowerCase() == "no") {
            alarm.reminderDays.set(4, false)
        }
        if (notifyDay.friday.toLowerCase() == "yes") {
            alarm.reminderDays.set(5, true)
        } else if (notifyDay.friday.toLowerCase() == "no") {
            alarm.reminderDays.set(5, false)
        }
        if (notifyDay.saturday.toLowerCase() == "yes") {
            alarm.reminderDays.set(6, true)
        } else if (notifyDay.saturday.toLowerCase() == "no") {
            alarm.reminderDays.set(6, false)
        }
        // Sunday is handled last but writes slot 0.
        if (notifyDay.sunday.toLowerCase() == "yes") {
            alarm.reminderDays.set(0, true)
        } else if (notifyDay.sunday.toLowerCase() == "no") {
            alarm.reminderDays.set(0, false)
        }
        // The alarm is saved only after all seven days are filled in.
        saveNotificationToPreference(alarm)
    }

    private fun saveNotificationToPreference(alarm: Alarm) {
        // The alarm is stored in prefs before view.initAlarm is called, so prefs already hold it
        // when the view acts.
        Power20Application.prefs!!.setNotificationAlarm(alarm)
        view.initAlarm(alarm)
    }

    private fun handleGetNotificationFailure(throwable: Throwable) {
       // No alert is shown. The flag is simply cleared.
       Power20Application.prefs!!.isDashboardAlarmTriggered  = false
    }

    /**
     * Both modes send the same request and differ only in the success handler. isProgress controls
     * whether a spinner is shown.
     */
    override fun checkSubscription(isProgress: Boolean, isDashbord: Boolean) {

        // Dashboard mode skips the connectivity test and sends the request even offline, leaving
        // any error to handleFail. In the other mode, being offline hides progress and shows the
        // network_error alert.
        if (NetworkUtils.isNetworkAvailable() || isDashbord )  {
            if(isProgress)
                view.showProgress()

           if(isDashbord) {
               val observable: Observable<CheckSubscriptionResponse> =
                   NetworkClient.getNetworkClient(context)
                       .checkSubscription()
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())

               compositeDisposable.add(observable.subscribe(this::handleDashboardSuccess, this::handleFail))
           } else {
               val observable: Observable<CheckSubscriptionResponse> =
                   NetworkClient.getNetworkClient(context)
                       .checkSubscription()
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())

               compositeDisposable.add(observable.subscribe(this::handleSuccess, this::handleFail))
           }
        } else {
            // Hides the spinner a workout completion may have left showing before this re-check.
            view.hideProgress()
            view.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * The workid comes from prefs. If prefs or workid is null, nothing happens: no spinner, no
     * alert and no subscription re-check.
     */
    override fun workoutCompletion() {
        if (NetworkUtils.isNetworkAvailable()) {
            val workId = Power20Application.prefs?.workid
            workId?.let {
                view.showProgress()
                val request = WorkoutCompleteRequest(it)
                val observable: Observable<WorkoutCompletionResponse> =
                        NetworkClient.getNetworkClient(context)
                                .postWorkoutCompletion(request)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                compositeDisposable.add(observable.subscribe(this::handleWorkoutCompleteSuccess, this::handleWorkoutCompleteFail))
            }
        } else {
            // Offline, only an alert is shown and the subscription is not re-checked.
            view.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    override fun checkPendingWorkout() {
        // Comparing with == true treats null the same as false.
        if (Power20Application.prefs!!.hasPendingWorkout == true) {
            view.pendingWorkoutDialog()
        } else {
            // With no pending workout, the subscription check runs with a spinner in non-dashboard
            // mode.
            checkSubscription(true, false)
        }

    }


    /**
     * Non-dashboard success handler. plan_type is stored and passed to the view only when it is
     * non-null. status decides isFreeUser, and both outcomes launch getWorkout.
     */
    private fun handleSuccess(checkSubscriptionResponse: CheckSubscriptionResponse) {
        view.hideProgress()
        checkSubscriptionResponse.response.plan_type?.let { planType ->
            Power20Application.prefs?.planType = planType
            view.getPlanType(planType)
        }
        if (checkSubscriptionResponse.response.status) {
            Power20Application.prefs!!.isFreeUser = false
            view.launchGetWorkout()
        } else {
            Power20Application.prefs!!.isFreeUser = true
            view.launchGetWorkout()
        }
        // already_subscribed is copied into prefs whatever the status was.
        Power20Application.prefs!!.isAlreadySubscribedUser = checkSubscriptionResponse.response.already_subscribed
    }
    /**
     * Dashboard-mode success handler. It first tells the view the version check call was made. It
     * then chooses subscribedUser or unSubscribedUser from status, after the same plan_type and
     * isFreeUser updates as handleSuccess.
     */
    private fun handleDashboardSuccess (checkSubscriptionResponse: CheckSubscriptionResponse) {
        view.hideProgress()
        view.MakeOncreateVersionCheckCalled();
        checkSubscriptionResponse.response.plan_type?.let { planType ->
            Power20Application.prefs?.planType = planType
            view.getPlanType(planType)
        }
        if (checkSubscriptionResponse.response.status) {
            Power20Application.prefs!!.isFreeUser = false
            view.subscribedUser()
        } else {
            Power20Application.prefs!!.isFreeUser = true
            view.unSubscribedUser()
        }
        Power20Application.prefs!!.isAlreadySubscribedUser = checkSubscriptionResponse.response.already_subscribed
    }

    /**
     * Shared by both subscription modes. The spinner is always hidden, but an alert appears only
     * when ErrorParser returns a non-null message.
     */
    private fun handleFail(error: Throwable) {
        view.hideProgress()
        val errorMessage = ErrorParser.getError(error)
        errorMessage?.let { view.showAlert(it) }
    }

    private fun handleWorkoutCompleteSuccess(workoutCompletionResponse: WorkoutCompletionResponse) {
        // Both outcomes re-check the subscription without a new spinner. The spinner shown in
        // workoutCompletion is hidden by handleSuccess or handleFail, or by checkSubscription when
        // the network is gone.
        checkSubscription(false, false)
    }

    private fun handleWorkoutCompleteFail(error: Throwable) {
        checkSubscription(false, false)
    }
    /**
     * The progress response goes straight to the view. No spinner is shown for this request.
     */
    override fun getWorkoutProgress() {
        val observable: Observable<BeginnerDashboardProgress> =
            NetworkClient.getNetworkClient(context)
                .getWorkoutProgress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

        compositeDisposable.add(observable.subscribe(this::handleGetProgressSuccess, this::handleGetProgressFailure))
    }

    private fun handleGetProgressSuccess(beginnerDashboardProgress: BeginnerDashboardProgress) {
        view.getProgress(beginnerDashboardProgress)
    }

    /**
     * A failure is only printed, so the view gets no feedback.
     */
    private fun handleGetProgressFailure(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Disposing every request still in flight keeps its handlers from reaching the view
     * afterwards. clear, unlike dispose, leaves the container usable for later requests.
     */
    fun clear() {
        compositeDisposable.clear()
    }



}
