package com.belrovia.ui.splash

import android.content.Context

import com.belrovia.network.NetworkClient
import com.belrovia.network.response.AppVersionCheck

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

public class SplashPresenterImpl(private val view: SplashView, private val context: Context) : SplashPresenter {
    private var compositeDisposable: CompositeDisposable? = null

    override fun getAppVersionCheck() {
        // A fresh CompositeDisposable is made on each call, after the previous call's pending
        // check is disposed. The request runs on the io scheduler and delivers results on the main
        // thread, so the view can touch UI directly.
        clear()
        compositeDisposable = CompositeDisposable()
        NetworkClient.getNetworkClient(context)
            .getAppVersionCheck()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe ( this@SplashPresenterImpl::getAppVersionSuccess,
                this@SplashPresenterImpl::getAppVersionFailure)
            .apply { compositeDisposable!!.add(this) }
    }

    /**
     * Disposes a pending check, so it never reaches a closed screen.
     */
    fun clear() {
        compositeDisposable?.dispose()
    }

    internal fun getAppVersionSuccess(appVersionCheck: AppVersionCheck) {
        view.update(appVersionCheck)
    }

    /**
     * A failed version check still falls back to login routing, so a network error never blocks
     * startup.
     */
    internal fun getAppVersionFailure(throwable: Throwable) {
        throwable.printStackTrace()
        view.checkLogin()
    }

}
