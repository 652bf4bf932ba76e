/*
 * Shows an auto-scrolling, four-slide upsell pager and sends the user onward based on where they
 * came from. onCreate reads the IS_SUBSCRIBED, IAM_FROM and completion-page extras into fields.
 * initViews then builds the slides, links the TabLayout to the ViewPager2, starts the 3000 ms tick
 * and sets the button listeners. The skip button either navigates at once or first sets a free
 * subscription through ProfileRepository; that callback picks the next screen from the same
 * iAmFrom value. The plan button opens PlanActivity and passes the same extras on.
 */
package com.belrovia.ui.plan

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.SetSubscriptionTypeRequest
import com.belrovia.network.response.SetSubscriptionTypeResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.profile.ProfileCompletedActivity
import com.belrovia.ui.profile.ProfileRepository
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.ViewUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChoosePlanTypeActivity : BaseActivity() {
    /**
     * Read from the IS_SUBSCRIBED extra and only passed on to PlanActivity by launchPlan; it does
     * not affect slides or routing here.
     */
    var isSubscribed = false
    /**
     * Origin tag from the IAM_FROM extra; when it is null it falls through to the else branch of
     * each routing chain below.
     */
    var iAmFrom: String? = null
    /**
     * Index of the tab that the next auto-scroll tick selects; autoScrollSlider keeps it between 0
     * and itemCount minus 1.
     */
    var count = 0
    /**
     * Passed on to the dashboard and to PlanActivity; in the skip and free-subscription routes it
     * is checked after PROFILE_SETUP, so that origin wins when both apply.
     */
    var isfromCompletionPage = false
    // Runs the slider ticks, so onDestroy can remove the pending one.
    private val sliderHandler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this, false, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_plan_type)
        // A missing extra and a null intent both give false.
        isSubscribed = intent?.getBooleanExtra("IS_SUBSCRIBED", false) ?: false
        iAmFrom = intent?.getStringExtra("IAM_FROM")
        isfromCompletionPage = intent.getBooleanExtra(IntentConstants.ISFROMCOMPELETIONPAGE, false)
        initViews()
        findViewById<ImageView>(R.id.btnBack)?.visibility = View.VISIBLE
    }

    private fun initViews() {
        val slidersTitle: Array<String>
        val images: Array<Int>
        val texts: Array<String>
        // All three branches build the same titles, images and texts, so planType does not change
        // what the slider shows.
        if (Power20Application.prefs?.planType == "free") {
            texts = arrayOf(
                "Get access to a new workout\neveryday, instead of just 3\nroutines as a free member",
                "Exercise without interruptions\nto reach your goals fast",
                "We donate up to 20% of \nprofits to charities supporting\nearly childhood development.",
                "A gift for you\nOne week of Premium for free"
            )
            images = arrayOf(
                R.drawable.ic_upsell_new_two,
                R.drawable.ic_upsell_new_three,
                R.drawable.ic_upsell_new_four,
                R.drawable.ic_upsell_new_five
            )
            slidersTitle = arrayOf(
                "Unlimited Workouts",
                "No Ads",
                "Support Our Mission",
                "It's on us!"
            )
        } else if (Power20Application.prefs?.planType == "individual") {
            texts = arrayOf(
                "Get access to a new workout\neveryday, instead of just 3\nroutines as a free member",
                "Exercise without interruptions\nto reach your goals fast",
                "We donate up to 20% of \nprofits to charities supporting\nearly childhood development.",
                "A gift for you\nOne week of Premium for free"
            )
            images = arrayOf(
                R.drawable.ic_upsell_new_two,
                R.drawable.ic_upsell_new_three,
                R.drawable.ic_upsell_new_four,
                R.drawable.ic_upsell_new_five
            )
            slidersTitle = arrayOf(
                "Unlimited Workouts",
                "No Ads",
                "Support Our Mission",
                "It's on us!"
            )
        } else {
            texts = arrayOf(
                "Get access to a new workout\neveryday, instead of just 3\nroutines as a free member",
                "Exercise without interruptions\nto reach your goals fast",
                "We donate up to 20% of \nprofits to charities supporting\nearly childhood development.",
                "A gift for you\nOne week of Premium for free"
            )
            images = arrayOf(
                R.drawable.ic_upsell_new_two,
                R.drawable.ic_upsell_new_three,
                R.drawable.ic_upsell_new_four,
                R.drawable.ic_upsell_new_five
            )
            slidersTitle = arrayOf(
                "Unlimited Workouts",
                "No Ads",
                "Support Our Mission",
                "It's on us!"
            )
        }
        // This index runs apart from the count field used by the auto-scroll. It indexes images and
        // slidersTitle in step with texts, so all three arrays must have the same length, four
        // here.
        var index = 0
        // Each SlidesFragment gets its text, image and title through an arguments Bundle.
        // addFragment is called without a title, so every entry in titleList is an empty string.
        val splashViewPagerAdapter = SplashViewPagerAdapter(this)
        for (text in texts) {
            val bundle = Bundle()
            bundle.putString("desc", text)
            bundle.putInt("Image", images[index])
            bundle.putString("title", slidersTitle[index++])
            val slidesFragment = SlidesFragment()
            slidesFragment.arguments = bundle
            splashViewPagerAdapter.addFragment(slidesFragment)
        }
        findViewById<ViewPager2>(R.id.viewpager).adapter = splashViewPagerAdapter
        // The mediator labels each tab from titleList, so the tabs show empty text; the
        // auto-scroll moves the pager by selecting these tabs.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayout),
            findViewById<ViewPager2>(R.id.viewpager)
        ) { tab, position ->
            tab.text = splashViewPagerAdapter.titleList[position]
            findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(tab.position, true)
        }.attach()
        autoScrollSlider()
        findViewById<Button>(R.id.cvPlanFamily).performClick()
        findViewById<TextView>(R.id.btnSkip)?.setOnClickListener {
            // Users on the family or individual plan leave without a network call; any other
            // planType, including null prefs, first switches the account to free.
            if (Power20Application.prefs?.planType == "family" || (Power20Application.prefs?.planType ?: null) == "individual") {
                // Origins are matched in order, so PROFILE_SETUP wins over the completion-page
                // flag; GOTO_WORKOUT and unknown origins both open the workout download.
                if (iAmFrom == "PROFILE_SETUP") {
                    gotoProfileCompletedActivity()
                } else if (isfromCompletionPage) {
                    gotoDashboardActivity()
                } else if (iAmFrom == "SWITCH_PROFILE_SCREEN") {
                    setFreeSubscription()
                } else if (iAmFrom == "DASHBOARD_SCREEN") {
                    gotoDashboardActivity()
                } else if (iAmFrom == "GOTO_WORKOUT") {
                    gotoDownloadWorkoutActivity()
                } else {
                    gotoDownloadWorkoutActivity()
                }
            } else {
                setFreeSubscription()
            }

        }
        findViewById<ImageView>(R.id.btnBack)?.setOnClickListener {
            // When the user came from the dashboard, back opens the dashboard through
            // launchActivityAsNewTask instead of popping this screen.
            if (iAmFrom == "DASHBOARD_SCREEN") {
                gotoDashboardActivity()
            } else {
                onBackPressed()
            }
        }

        findViewById<Button>(R.id.cvPlanFamily)?.setOnClickListener {
            // Always opens the individual plan, whatever planType is stored.
            launchPlan(isSubscribed, "individual")
        }
    }

    /**
     * Every 3000 ms this selects the tab at the count field, then advances it and wraps to 0 after
     * the last item. With four slides the order is 0,1,2,3,0. It schedules itself again only while
     * the pager has an adapter, until onDestroy removes the pending tick.
     */
    private fun autoScrollSlider() {
        try {
            // sliderHandler uses the looper of the thread that created this screen, the main thread.
            sliderHandler.postDelayed({
                // getTabAt returns null for an index out of range, and the ?. then skips the
                // selection.
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(count)?.select()
                val adapter = findViewById<ViewPager2>(R.id.viewpager).adapter
                if (adapter != null) {
                    // With four items, count 3 is not below 3, so it wraps to 0.
                    if (this.count < adapter.itemCount - 1) {
                        this.count++
                    } else {
                        this.count = 0
                    }
                    autoScrollSlider()
                }
            }, 3000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null drops every pending runnable on this handler, so no tick runs against the
        // views of a destroyed activity.
        sliderHandler.removeCallbacksAndMessages(null)
    }

    private fun setFreeSubscription() {
        // The coroutine runs on the main dispatcher in GlobalScope, which is not tied to this
        // activity's lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            ProfileRepository.setSubscription(
                this@ChoosePlanTypeActivity,
                SetSubscriptionTypeRequest("free")
            ) { status: Int, message: String?, response: SetSubscriptionTypeResponse? ->
                // 0: loading, 1: success, 2: failure
                when (status) {
                    0 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                        Log.d("createProfile: ", "load")
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // The plan type is stored before any navigation, so the next screen
                        // already sees the free plan.
                        Power20Application.prefs?.planType = "free"
                        // Switching profiles returns to the previous screen and skips the routing
                        // below.
                        if (iAmFrom == "SWITCH_PROFILE_SCREEN") {
                            onBackPressed()
                            return@setSubscription
                        }
                        if (iAmFrom == "PROFILE_SETUP") {
                            gotoProfileCompletedActivity()
                        } else if (isfromCompletionPage) {
                            gotoDashboardActivity()
                        } else if (iAmFrom == "DASHBOARD_SCREEN") {
                            gotoDashboardActivity()
                        } else if (iAmFrom == "GOTO_WORKOUT") {
                            gotoDownloadWorkoutActivity()
                        } else {
                            // Only this fallback branch marks the user as free; the named origins
                            // leave isFreeUser unchanged.
                            Power20Application.prefs?.isFreeUser = true
                            gotoDownloadWorkoutActivity()
                        }

                    }
                    // On failure the spinner hides and the user stays on this screen with no
                    // message.
                    2 -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }
                }
            }
        }
    }

    internal fun gotoDashboardActivity() {
        val intent = Intent(this, DashboardActivity::class.java)
        // The completion-page flag is passed on unchanged.
        intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, isfromCompletionPage)
        launchActivityAsNewTask(intent)
    }

    internal fun gotoProfileCompletedActivity() {
        startActivity(Intent(this, ProfileCompletedActivity::class.java))
        // finish removes this screen, so back from the completed-profile screen does not come back
        // here.
        finish()
    }

    internal fun gotoDownloadWorkoutActivity() {
        launchActivityAsNewTask(Intent(this, DownloadWorkout::class.java))
    }

    fun launchPlan(isSubscribed: Boolean, planType: String) {
        // PlanActivity gets the same IS_SUBSCRIBED, IAM_FROM and completion-page values this
        // screen read, plus the chosen plan type.
        val intent = Intent(this, PlanActivity::class.java)
        intent.putExtra("IS_SUBSCRIBED", isSubscribed)
        intent.putExtra("IAM_FROM", iAmFrom)
        intent.putExtra("PLAN_TYPE", planType)
        intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, isfromCompletionPage)
        launchActivity(intent)
        // Only the profile-switch flow closes this screen after opening the plan; other origins
        // leave it open.
        if (iAmFrom == "SWITCH_PROFILE_SCREEN") {
            finish()
        }

    }
}
