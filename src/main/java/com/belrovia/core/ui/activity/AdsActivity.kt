/*
 * Shows one interstitial ad between the caller and WorkoutActivity, then finishes itself. onCreate
 * keeps an optional preview workout from the launching intent for admin users, and initAds starts
 * loading the ad. Both load callbacks run showAd. showAd either displays the ad and waits for it
 * to be dismissed or to fail to show, or, with no ad, moves on at once. Each path launches
 * WorkoutActivity, attaching the preview workout for admin users, and then calls finish.
 */
package com.belrovia.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.response.workout.Workouts

class AdsActivity : AppCompatActivity() {
    /**
     * Set only from the load callbacks; null there means loading failed, which showAd treats as
     * the signal to go straight to the workout screen.
     */
    private var mInterstitialAd: InterstitialAd? = null


    /**
     * Stays null unless the intent carries the preview extra and prefs marks the user as admin;
     * prefs must be set before onCreate, or the !! throws.
     */
    private var previewWorkoutObject: Workouts? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads)


        if (intent.hasExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT)) {
            if (Power20Application.prefs!!.isAdminUser) {
                val extras: Bundle? = intent.extras
                previewWorkoutObject =
                    extras?.getSerializable(IntentConstants.WORKOUT_PREVIEW_OBJECT) as Workouts?
            }
        }

        initAds()
    }

    private fun initAds() {
        MobileAds.initialize(this)

        val adRequest = AdRequest.Builder().build()

        // The ad unit id comes from a string resource, and both callbacks end in showAd, so
        // navigation goes on whether or not an ad arrives.
        InterstitialAd.load(
            this,
            getString(R.string.interstial_ad),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    Log.d("TAG", adError.toString())
                    mInterstitialAd = null
                    showAd()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    mInterstitialAd = interstitialAd
                    showAd()
                }
            })

    }

     fun showAd(){




        if (mInterstitialAd != null) {
            // The callback is set before show so that a dismissal or a failed show is seen; both
            // run the same WorkoutActivity launch followed by finish.
            mInterstitialAd!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        val intent = Intent(this@AdsActivity, WorkoutActivity::class.java)
                        if (Power20Application.prefs!!.isAdminUser && previewWorkoutObject != null) intent.putExtra(
                            IntentConstants.WORKOUT_PREVIEW_OBJECT,
                            previewWorkoutObject
                        )

                        startActivity(intent)
                        finish()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        val intent = Intent(this@AdsActivity, WorkoutActivity::class.java)
                        if (Power20Application.prefs!!.isAdminUser && previewWorkoutObject != null) intent.putExtra(
                            IntentConstants.WORKOUT_PREVIEW_OBJECT,
                            previewWorkoutObject
                        )

                        startActivity(intent)
                        finish()
                    }
                }
            mInterstitialAd!!.show(this)
        }
         else {
            // No ad was loaded, so this goes on at once with the same intent the ad callbacks
            // build.
            val intent = Intent(this, WorkoutActivity::class.java)
            if (Power20Application.prefs!!.isAdminUser && previewWorkoutObject != null) intent.putExtra(
                IntentConstants.WORKOUT_PREVIEW_OBJECT,
                previewWorkoutObject
            )

            startActivity(intent)
            finish()

        }
    }
}
