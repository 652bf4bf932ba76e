/*
 * Shows subscription plans, fills in their prices from queried billing product details, starts a
 * purchase for the selected card, and sends the user on after a purchase or a skip. onCreate
 * creates the BillingManager and presenter, reads the intent extras and wires the card clicks,
 * which set subscriptionPeriodString and SKU_ID_BEGINNER_WORKOUT. onQueryPurchasesFinished caches
 * SkuDetails in purchasesResult, which startBillingFlow searches when a buy button is pressed.
 * onPurchaseUpdated parses each purchase and, after a delay, passes it to the presenter.
 * launchDownloadWorkout logs analytics and navigates. planType and subscriptionPeriodString are
 * mutable state that nearly every path reads or overwrites.
 */
package com.belrovia.ui.plan

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.SetSubscriptionTypeRequest
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.myaccount.WebViewActivity
import com.belrovia.ui.plan.billing.BillingManager
import com.belrovia.ui.plan.billing.PurchaseResponse
import com.belrovia.ui.plan.presenter.PlanPresenter
import com.belrovia.ui.plan.presenter.PlanPresenterImpl
import com.belrovia.ui.profile.ProfileCompletedActivity
import com.belrovia.ui.profile.ProfileRepository
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.ViewUtil

import kotlinx.android.synthetic.main.activity_plan.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PlanActivity : BaseActivity(), BillingManager.BillingUpdatesListener, PlanView {

    private var TAG = "PlanActivity"
    /**
     * Created in onCreate with this activity as its listener and released in onDestroy; every call
     * goes through ?., so calls made while it is null do nothing.
     */
    private var billingManager: BillingManager? = null
    private lateinit var presenter: PlanPresenter
    /**
     * Read from the intent in onCreate; when true, navigation ends at the dashboard with this flag
     * passed on, unless the origin is PROFILE_SETUP.
     */
    var isfromCompletionPage: Boolean = false
    /**
     * From the IS_SUBSCRIBED extra; it chooses the header texts, and when true with an IAM_FROM
     * origin, initFullBodyWorkoutViews returns before wiring any card.
     */
    private var isSubscribed: Boolean = false
    /**
     * Expected to be "individual" or "family" (from PLAN_TYPE). It picks which SKU set gets priced
     * and which id a card click selects. displayMsgForPurchasesCheck may overwrite it, and
     * launchDownloadWorkout saves it to prefs. While it is null, setFullBodyWorkoutPlans writes no
     * prices.
     */
    private var planType: String? = null
    /**
     * Origin screen from the IAM_FROM extra; the skip and free-subscription paths compare it
     * against fixed origin names to pick the next screen.
     */
    var iAmFrom: String? = null
    var count = 0

    /**
     * Holds monthly, halfyearly, yearly or one of their _family forms. displayMsgForPurchasesCheck
     * turns it into planType and paymentSelection, and launchDownloadWorkout turns it into an
     * analytics event name.
     */
    private var subscriptionPeriodString = "monthly"

    /**
     * A purchase whose skus list contains any of these three ids is consumed through
     * billingManager in displayMsgForPurchasesCheck.
     */
    private val MONTH_SUB_SKU_ID = "power20.pregnancy.subscription"
    private val HALF_YEAR_SUB_SKU_ID = "power20.pregnancy.subscription.halfyearly"
    private val YEAR_SUB_SKU_ID = "power20.pregnancy.subscription.yearly"

    private val MONTH_SUB_SKU_ID_BEGINNER_WORKOUT = "power20.beginner.month"
    private val SIX_MONTH_SUB_SKU_ID_BEGINNER_WORKOUT = "power20.beginner.sixmonth"
    private val YEAR_SUB_SKU_ID_BEGINNER_WORKOUT = "power20.beginner.year"

    /**
     * Product id that startBillingFlow looks for in purchasesResult. Each card or row click
     * rewrites it, so it always reflects the last selection made.
     */
    private var SKU_ID_BEGINNER_WORKOUT = MONTH_SUB_SKU_ID_BEGINNER_WORKOUT

    /**
     * On OK each purchase is processed. A user cancel shows a toast. Any other response code is
     * only logged.
     */
    override fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int) {
        Log.i(TAG, "onPurchaseUpdated, responseCode = " + responseCode + ", size of purchases = " + purchases.size)

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                displayMsgForPurchasesCheck(purchases)
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> showToast("You have cancelled your purchase")

        }
    }

    private fun showToast(msg: String, length: Int = Toast.LENGTH_LONG) {
        Toast.makeText(this, msg, length).show()
    }

    override fun onConsumeFinished(responseCode: Int, token: String?) {
    }

    /**
     * Posting to the main looper runs updateUi on the UI thread, which the view writes need,
     * whatever thread delivered this callback; the results appear 500 ms later.
     */
    override fun onQueryPurchasesFinished(purchases: List<SkuDetails>) {
        Log.d("Purchase ==> ", "" + purchases.toString())
        Handler(Looper.getMainLooper()).postDelayed(Runnable {

            updateUi(purchases)
        }, 500)

    }

    /**
     * Appends to the cache rather than replacing it, so repeated queries add up and
     * startBillingFlow uses the earliest matching entry. An empty result adds nothing and writes
     * no prices.
     */
    fun updateUi(purchases: List<SkuDetails>) {

        purchasesResult.addAll(purchases)
        if (purchases.isNotEmpty()) {
            setFullBodyWorkoutPlans(purchases)
        }
    }

    /**
     * Empty until the first query result arrives; until then every buy click finds no match and
     * does nothing.
     */
    val purchasesResult = arrayListOf<SkuDetails>()

    /**
     * Writes each product's formatted price into the label for its period, using only the SKU set
     * of the current planType. For example, with planType "family", the sku
     * "power20.free.fullbodyworkout.year.family" sets tvOneYear. SKUs of the other plan type or
     * unknown SKUs are ignored.
     */
    private fun setFullBodyWorkoutPlans(purchases: List<SkuDetails>) {
        if (planType == null) return
        for (skuDetail in purchases) {

            if (planType == "individual") {
                when (skuDetail.sku) {
                    "power20.free.fullbodyworkout.monthly" -> {
                        tvOneMonth?.text = skuDetail.price
                    }
                    "power20.free.fullbodyworkout.sixmonthly" -> {
                        tvSixMonth?.text = skuDetail.price
                    }
                    "power20.free.fullbodyworkout.yearly" -> {
                        tvOneYear?.text = skuDetail.price
                    }
                }
            }

            if (planType == "family") {
                when (skuDetail.sku) {
                    "power20.free.fullbodyworkout.month.family" -> {
                        tvOneMonth?.text = skuDetail.price
                    }
                    "power20.free.fullbodyworkout.halfyear.family" -> {
                        tvSixMonth?.text = skuDetail.price
                    }
                    "power20.free.fullbodyworkout.year.family" -> {
                        tvOneYear?.text = skuDetail.price
                    }
                }
            }
        }
    }


    /**
     * For each purchase, the raw JSON is parsed into a PurchaseResponse for its productId and
     * purchaseToken, listed SKUs are consumed, and planType and paymentSelection are derived from
     * the current subscriptionPeriodString. The result is then sent to the presenter after a
     * delay.
     */
    private fun displayMsgForPurchasesCheck(purchases: List<Purchase>) {

        for (purchase in purchases) {

            // The anonymous TypeToken subclass carries the full type for Gson.
            val type = object : TypeToken<PurchaseResponse>() {}.type
            val purchaseResponse = Gson().fromJson<PurchaseResponse>(purchase.originalJson, type)

            Log.i("Subscrition", "" + purchaseResponse)


            if (purchase.skus.contains(MONTH_SUB_SKU_ID)) {
                billingManager?.consumePurchase(purchase)
            }

            if (purchase.skus.contains(HALF_YEAR_SUB_SKU_ID)) {
                billingManager?.consumePurchase(purchase)
            }

            if (purchase.skus.contains(YEAR_SUB_SKU_ID)) {
                billingManager?.consumePurchase(purchase)
            }

            // For the six known periods, paymentSelection ends up equal to
            // subscriptionPeriodString; for example, "halfyearly_family" gives planType "family"
            // and paymentSelection "halfyearly_family". Any other value leaves it "" and leaves
            // planType unchanged.
            var paymentSelection = ""

            when (subscriptionPeriodString) {
                "monthly" -> {
                    planType = "individual"
                    paymentSelection = "monthly"
                }
                "halfyearly" -> {
                    planType = "individual"
                    paymentSelection = "halfyearly"
                }
                "yearly" -> {
                    planType = "individual"
                    paymentSelection = "yearly"
                }


                "monthly_family" -> {
                    planType = "family"
                    paymentSelection = "monthly_family"
                }
                "halfyearly_family" -> {
                    planType = "family"
                    paymentSelection = "halfyearly_family"
                }
                "yearly_family" -> {
                    planType = "family"
                    paymentSelection = "yearly_family"
                }
            }

            // Each purchase schedules its own post, so a list of N purchases makes N presenter
            // calls after 4000 ms on this thread's looper. paymentSelection is captured now, but
            // planType is read from the field when the post runs.
            showProgress()
            Handler().postDelayed({
                presenter.postSubscriptionPlan(purchaseResponse.productId, purchaseResponse.purchaseToken, paymentSelection, planType)
            }, 4000)
        }
    }

    fun changeColor(data: String): String {
        val spannableString = SpannableString(data)
        val greenSpannableString = ForegroundColorSpan(Color.parseColor("#FFDF2E"))
        spannableString.setSpan(this.let { greenSpannableString }, 0, data.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val string = spannableString.toString()
        return string
    }

    /**
     * Hides the system UI before super.onCreate, then inflates the layout. The intent extras are
     * read before initFullBodyWorkoutViews runs, because it and the default card click depend on
     * isSubscribed and planType.
     */
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this, false, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)
        tvHead.text = "Premium members get a new workout every day."
        billingManager = BillingManager(this, this)
        presenter = PlanPresenterImpl(this, applicationContext)



        isfromCompletionPage = intent.getBooleanExtra(IntentConstants.ISFROMCOMPELETIONPAGE, false)
        isSubscribed = intent.getBooleanExtra("IS_SUBSCRIBED", false)
        planType = intent?.getStringExtra("PLAN_TYPE")
        iAmFrom = intent.getStringExtra("IAM_FROM")

        // Subscribed users see the unlock texts and the submit button; everyone else sees the
        // seven-day trial texts. Both branches hide workout_text and label submit "Continue".
        if (isSubscribed) {
            submit.visibility = View.VISIBLE
            plan_header_text.text =
                resources.getString(
                    R.string.Unlock_Prenatal_Workouts
                )
            choose_plan_text.text = resources.getString(
                R.string.Get_access_to_your_daily_exercises_)
            workout_text.visibility = View.GONE

            tv_full_body_workout_info?.text = getString(R.string.subscription_text)
            submit?.text = getString(R.string.Continue)

        } else {
            seven_days.visibility =
                View.VISIBLE
            plan_header_text.text =
                resources.getString(R.string.start_seven_day_trail)
            choose_plan_text.text = resources.getString(R.string.choose_a_plan)
            workout_text.visibility = View.GONE

            tv_full_body_workout_info?.text = getString(R.string.subscription_text_free_trail)
            submit?.text = getString(R.string.Continue)

        }
        // These three row listeners always select the individual SKUs and periods, whatever
        // planType is, and restyle the rows through the matching *Selected method.
        monthly_subscription.setOnClickListener { view ->
            subscriptionPeriodString = "monthly"
            monthSelected()

            SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.monthly"


        }
        annual_subscription.setOnClickListener { view ->
            subscriptionPeriodString = "yearly"
            annualSelected()


            SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.yearly"


        }
        six_monthly_subscription.setOnClickListener { view ->
            subscriptionPeriodString = "halfyearly"
            sixMonthsSelected()
            SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.sixmonthly"

        }
        // Monthly default, which the cardPlan3 performClick inside initFullBodyWorkoutViews
        // replaces with the yearly id unless that method returns early.
        SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.monthly"
        initFullBodyWorkoutViews()
        btnBack?.visibility = View.VISIBLE
    }

    /**
     * Colors only the first "3" in data yellow and sets the text as spannable so the span is kept.
     */
    private fun customTextView(views: TextView, data: String) {
        val spanTxt = SpannableStringBuilder(data)
        spanTxt.setSpan(ForegroundColorSpan(Color.YELLOW), spanTxt.indexOf("3"), spanTxt.indexOf("3") + 1, 0)
        views.setText(spanTxt, TextView.BufferType.SPANNABLE)
    }


    /**
     * Captured from clPlan1 and clPlan3 at setup; the card listeners assign these same two objects
     * to clPlan1 and clPlan2 to make the selected card large and the others small.
     */
    var planSmallLp: ViewGroup.LayoutParams? = null
    var planLargeLp: ViewGroup.LayoutParams? = null

    /**
     * For a subscribed user with any IAM_FROM origin, the method returns at once. Only
     * PROFILE_SETUP also navigates away; other origins stay on a screen whose cards, subscribe and
     * skip buttons are not wired. Otherwise it wires the back button, the three plan cards,
     * subscribe and skip, and selects the annual card.
     */
    private fun initFullBodyWorkoutViews() {
        if (isSubscribed) {
            val from = intent?.getStringExtra("IAM_FROM")
            // subscribed users with a known origin skip the plan selection setup
            if (from != null) {
                when (from) {
                    "PROFILE_SETUP" -> {
                        startActivity(Intent(this, ProfileCompletedActivity::class.java))
                        finish()
                    }
                }
                return
            }
        }

        btnBack?.setOnClickListener {
            onBackPressed()
        }

        // Raises the tick icons above their sibling cards so they stay visible when shown.
        ivTickSelector1?.bringToFront()
        ivTickSelector2?.bringToFront()
        ivTickSelector3?.bringToFront()


        // Must run before any card click, since the listeners reassign these views' layout params.
        planSmallLp = clPlan1?.layoutParams
        planLargeLp = clPlan3?.layoutParams


        // Monthly card: the largest elevation, clPlan1 enlarged, only tick 1 shown and imageView6
        // hidden.
        cardPlan1?.setOnClickListener {

            deselectAllExcept(it)
            ivTickSelector2?.visibility = View.GONE
            ivTickSelector3?.visibility = View.GONE
            ivTickSelector1?.visibility = View.VISIBLE

            cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(6f, this)
            cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(3f, this)
            cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(3f, this)

            clPlan1?.layoutParams = planLargeLp
            clPlan2?.layoutParams = planSmallLp


            imageView6.visibility = View.GONE

            // The SKU and period follow planType; a null or unknown planType falls back to the
            // individual monthly product.
            if (planType == "individual") {
                subscriptionPeriodString = "monthly"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.monthly"
            } else if (planType == "family") {
                subscriptionPeriodString = "monthly_family"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.month.family"
            } else {
                subscriptionPeriodString = "monthly"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.monthly"
            }


        }

        // Half-year card: same pattern, with clPlan2 enlarged and tick 2 shown; planType picks the
        // individual or family six-month id.
        cardPlan2?.setOnClickListener {

            cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(0f, this)
            cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(6f, this)
            cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(3f, this)
            clPlan1?.layoutParams = planSmallLp
            clPlan2?.layoutParams = planLargeLp
            imageView6.visibility = View.GONE
            deselectAllExcept(it)
            ivTickSelector1?.visibility = View.GONE
            ivTickSelector2?.visibility = View.VISIBLE
            ivTickSelector3?.visibility = View.GONE



            if (planType == "individual") {
                subscriptionPeriodString = "halfyearly"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.sixmonthly"
            } else if (planType == "family") {
                subscriptionPeriodString = "halfyearly_family"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.halfyear.family"
            } else {
                subscriptionPeriodString = "halfyearly"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.sixmonthly"
            }


        }

        // Annual card: clPlan1 and clPlan2 both get the small params, and imageView6 is shown only
        // here.
        cardPlan3?.setOnClickListener {

            cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(0f, this)
            cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(5f, this)
            cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(6f, this)
            clPlan1?.layoutParams = planSmallLp
            clPlan2?.layoutParams = planSmallLp
            imageView6.visibility = View.VISIBLE
            deselectAllExcept(it)
            ivTickSelector1?.visibility = View.GONE
            ivTickSelector2?.visibility = View.GONE
            ivTickSelector3?.visibility = View.VISIBLE
            // Set unconditionally, then the planType branch below may replace them with the family
            // ids.
            subscriptionPeriodString = "yearly"
            SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.yearly"


            if (planType == "individual") {
                subscriptionPeriodString = "yearly"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.yearly"
            } else if (planType == "family") {
                subscriptionPeriodString = "yearly_family"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.year.family"
            } else {
                subscriptionPeriodString = "yearly"
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.yearly"
            }
        }


        // Makes the annual card the default selection on open, which sets subscriptionPeriodString
        // and SKU_ID_BEGINNER_WORKOUT before any buy button can be pressed.
        cardPlan3?.performClick()


        btnSubscribe?.setOnClickListener {
            startBillingFlow()
        }




        // If prefs already hold a family or individual plan, the user is routed by origin without
        // changing the subscription, except SWITCH_PROFILE_SCREEN, which still sets a free
        // subscription. Otherwise the free plan is set first. PROFILE_SETUP is checked before the
        // completion flag, and the completion flag is checked before the other origins.
        btnSkip?.setOnClickListener {
            // to skip selection

            if (Power20Application.prefs?.planType == "family" || Power20Application.prefs?.planType == "individual") {
                when {
                    iAmFrom == "PROFILE_SETUP" -> {
                        gotoProfileCompletedActivity()
                    }

                    isfromCompletionPage -> {
                        gotoDashboardActivity()
                    }

                    iAmFrom == "SWITCH_PROFILE_SCREEN" -> {
                        setFreeSubscription()
                    }
                    iAmFrom == "DASHBOARD_SCREEN" -> {
                        gotoDashboardActivity()
                    }

                    iAmFrom == "GOTO_WORKOUT" -> {
                        gotoDownloadWorkoutActivity()
                    }

                    else -> {
                        gotoDownloadWorkoutActivity()
                    }
                }
            } else {
                setFreeSubscription()
            }

            return@setOnClickListener

        }


    }

    /**
     * Sets isFreeUser to true after launching the workout download; launchDownloadWorkout sets it
     * false on the purchase path.
     */
    internal fun gotoDownloadWorkoutActivity() {
        launchActivityAsNewTask(Intent(this, DownloadWorkout::class.java))
        Power20Application.prefs?.isFreeUser = true
    }

    /**
     * Passes on the completion flag so the dashboard knows where the user came from.
     */
    internal fun gotoDashboardActivity() {
        val intent = Intent(this, DashboardActivity::class.java)
        intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, isfromCompletionPage)
        launchActivityAsNewTask(intent)
    }

    internal fun gotoProfileCompletedActivity() {
        startActivity(Intent(this, ProfileCompletedActivity::class.java))
        finish()
    }

    /**
     * Sends a "free" subscription request on the main dispatcher. The callback's status drives the
     * progress bar: 0 shows it, while 1 and 2 hide it. Only status 1 stores planType "free" in
     * prefs and navigates. Unlike the skip path, SWITCH_PROFILE_SCREEN is checked first here and
     * returns with onBackPressed.
     */
    private fun setFreeSubscription() {

        GlobalScope.launch(Dispatchers.Main) {
            ProfileRepository.setSubscription(this@PlanActivity, SetSubscriptionTypeRequest("free")) { status, message, result ->
                when (status) {
                    // success
                    1 -> {
                        progressBar.visibility = View.GONE
                        Power20Application.prefs?.planType = "free"

                        when {

                            iAmFrom == "SWITCH_PROFILE_SCREEN" -> {
                                onBackPressed()
                            }
                            iAmFrom == "PROFILE_SETUP" -> {
                                gotoProfileCompletedActivity()
                            }

                            isfromCompletionPage -> {
                                gotoDashboardActivity()
                            }

                            iAmFrom == "DASHBOARD_SCREEN" -> {
                                gotoDashboardActivity()
                            }

                            iAmFrom == "GOTO_WORKOUT" -> {
                                gotoDownloadWorkoutActivity()
                            }

                            else -> {
                                gotoDownloadWorkoutActivity()
                            }
                        }

                    }
                    // loading
                    0 -> {
                        progressBar.visibility = View.VISIBLE
                        Log.d("createProfile: ", "load")

                    }

                    2 -> {
                        progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }


    /**
     * Only the card identical to view ends up selected; passing a view outside the three cards
     * deselects them all.
     */
    private fun deselectAllExcept(view: View) {
        getCardView().forEach {
            it.isSelected = it == view
        }
    }

    private fun getCardView() =
        arrayOf<View>(cardPlan1, cardPlan2, cardPlan3)


    /**
     * Same action as btnSubscribe and onSubmit: buy the product of the current selection.
     */
    fun onTrySevenDaysClick(view: View) {
        startBillingFlow()
    }


    /**
     * Launches the product of the selected card (SKU_ID_BEGINNER_WORKOUT). With no queried details
     * for it yet, the click does nothing.
     */
    private fun startBillingFlow() {

        // Takes the first cached entry with the selected id; if there is none, nothing is launched
        // and no message is shown.
        purchasesResult.firstOrNull { it.sku == SKU_ID_BEGINNER_WORKOUT }?.let {
            startPurchaseFlow(it)
        }
    }

    /**
     * Opens the privacy policy page in WebViewActivity through its "url" extra.
     */
    fun onPrivacyPolicyClick(view: View) {
        val intent1 = Intent(this, WebViewActivity::class.java)
        intent1.putExtra("url", "https://workout-method.example/privacy-policy/")
        startActivity(intent1)
    }

    /**
     * Opens the terms page in WebViewActivity through the same "url" extra.
     */
    fun onTermsAndCondition(view: View) {

        val intent1 = Intent(this, WebViewActivity::class.java)
        intent1.putExtra("url", "https://workout-method.example/terms/")
        startActivity(intent1)
    }


    fun onSubmit(view: View) {

        startBillingFlow()
    }

    /**
     * Hands the product to the billing manager; if billingManager is null, the call is skipped.
     */
    fun startPurchaseFlow(skuDetails: SkuDetails) {
        billingManager?.launchPurchaseFlow(skuDetails)
    }

    /**
     * Restyles the three older plan rows: the annual row gets the selected gradient, a visible
     * marker and white text, while the monthly and six-month rows get the plain border, a hidden
     * marker and boldTextColor. Views are looked up by id on each call.
     */
    private fun annualSelected() {
        findViewById<FrameLayout>(R.id.month_selected).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.monthly_label).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<TextView>(R.id.monthly_amount).setTextColor(resources.getColor(R.color.boldTextColor))

        findViewById<TextView>(R.id.per_month_label).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<LinearLayout>(R.id.monthly_subscription).background = resources.getDrawable(R.drawable.plan_border)

        findViewById<FrameLayout>(R.id.six_month_selected).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.six_monthly_label).setTextColor(resources.getColor(R.color.boldTextColor))

        findViewById<TextView>(R.id.six_monthly_amount).setTextColor(resources.getColor(R.color.boldTextColor))

        findViewById<TextView>(R.id.per_six_month_label).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<LinearLayout>(R.id.six_monthly_subscription).background = resources.getDrawable(R.drawable.plan_border)

        findViewById<LinearLayout>(R.id.annual_subscription).background = resources.getDrawable(R.drawable.plan_selected_gradient)
        findViewById<FrameLayout>(R.id.annual_selected).visibility = View.VISIBLE

        findViewById<TextView>(R.id.annual_per_month).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.annual_amount).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.annual_label).setTextColor(resources.getColor(R.color.white))
    }

    /**
     * The same restyling with the monthly row as the selected one.
     */
    private fun monthSelected() {
        findViewById<FrameLayout>(R.id.month_selected).visibility = View.VISIBLE
        findViewById<TextView>(R.id.monthly_label).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.monthly_amount).setTextColor(resources.getColor(R.color.white))

        findViewById<TextView>(R.id.per_month_label).setTextColor(resources.getColor(R.color.white))
        findViewById<LinearLayout>(R.id.monthly_subscription).background = resources.getDrawable(R.drawable.plan_selected_gradient)

        findViewById<FrameLayout>(R.id.six_month_selected).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.six_monthly_label).setTextColor(resources.getColor(R.color.boldTextColor))

        findViewById<TextView>(R.id.six_monthly_amount).setTextColor(resources.getColor(R.color.boldTextColor))

        findViewById<TextView>(R.id.per_six_month_label).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<LinearLayout>(R.id.six_monthly_subscription).background = resources.getDrawable(R.drawable.plan_border)

        findViewById<LinearLayout>(R.id.annual_subscription).background = resources.getDrawable(R.drawable.plan_border)
        findViewById<FrameLayout>(R.id.annual_selected).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.annual_per_month).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<TextView>(R.id.annual_amount).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<TextView>(R.id.annual_label).setTextColor(resources.getColor(R.color.boldTextColor))
    }

    /**
     * The same restyling with the six-month row as the selected one.
     */
    private fun sixMonthsSelected() {
        findViewById<FrameLayout>(R.id.month_selected).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.monthly_label).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<TextView>(R.id.monthly_amount).setTextColor(resources.getColor(R.color.boldTextColor))

        findViewById<TextView>(R.id.per_month_label).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<LinearLayout>(R.id.monthly_subscription).background = resources.getDrawable(R.drawable.plan_border)

        findViewById<FrameLayout>(R.id.six_month_selected).visibility = View.VISIBLE
        findViewById<TextView>(R.id.six_monthly_label).setTextColor(resources.getColor(R.color.white))

        findViewById<TextView>(R.id.six_monthly_amount).setTextColor(resources.getColor(R.color.white))

        findViewById<TextView>(R.id.per_six_month_label).setTextColor(resources.getColor(R.color.white))
        findViewById<LinearLayout>(R.id.six_monthly_subscription).background = resources.getDrawable(R.drawable.plan_selected_gradient)

        findViewById<FrameLayout>(R.id.annual_selected).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.annual_subscription).background = resources.getDrawable(R.drawable.plan_border)

        findViewById<TextView>(R.id.annual_per_month).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<TextView>(R.id.annual_amount).setTextColor(resources.getColor(R.color.boldTextColor))
        findViewById<TextView>(R.id.annual_label).setTextColor(resources.getColor(R.color.boldTextColor))
    }


    /**
     * Releases the billing client and clears the presenter once the activity is being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingManager?.destroyBillingClient()
        presenter.clear()
    }

    /**
     * Saves planType to prefs, then logs exactly one analytics event for a known period:
     * individual periods go through the if chain and family periods through the when. For example,
     * "yearly_family" logs only Yearly_Subscribers_Family. The bundle carries the stored email
     * when prefs have one. The user is then marked as not free and routed by origin and completion
     * flag.
     */
    override fun launchDownloadWorkout() {
        Power20Application.prefs?.planType = planType
        if (subscriptionPeriodString == "monthly") {
            val analyticsParams = Bundle().apply {
                Power20Application.prefs?.getUserEmail()?.let { putString("user_email", it) }
            }
            FirebaseAnalytics.getInstance(this).logEvent("Monthly_Subscribers", analyticsParams)
        } else if (subscriptionPeriodString == "halfyearly") {
            val analyticsParams = Bundle().apply {
                Power20Application.prefs?.getUserEmail()?.let { putString("user_email", it) }
            }
            FirebaseAnalytics.getInstance(this).logEvent("Half_Yearly_Subscribers", analyticsParams)
        } else if (subscriptionPeriodString == "yearly") {
            val analyticsParams = Bundle().apply {
                Power20Application.prefs?.getUserEmail()?.let { putString("user_email", it) }

            }
            FirebaseAnalytics.getInstance(this).logEvent("Yearly_Subscribers", analyticsParams)
        }


        val analyticsParams = Bundle().apply {
            Power20Application.prefs?.getUserEmail()?.let { putString("user_email", it) }
        }

        when (subscriptionPeriodString) {
            "monthly_family" -> {
                FirebaseAnalytics.getInstance(this).logEvent("Monthly_Subscribers_Family", analyticsParams)
            }

            "yearly_family" -> {
                FirebaseAnalytics.getInstance(this).logEvent("Yearly_Subscribers_Family", analyticsParams)
            }

            "halfyearly_family" -> {
                FirebaseAnalytics.getInstance(this).logEvent("Half_Yearly_Subscribers_Family", analyticsParams)
            }
        }

        Power20Application.prefs!!.isFreeUser = false

        // PROFILE_SETUP goes to the profile-completed screen. Otherwise, the completion flag leads
        // to the dashboard, SWITCH_PROFILE_SCREEN goes back, DASHBOARD_SCREEN opens the dashboard
        // as a new task, and any other origin opens the workout download.
        when (intent?.getStringExtra("IAM_FROM")) {
            "PROFILE_SETUP" -> {
                startActivity(Intent(this, ProfileCompletedActivity::class.java))
                finish()
            }
            else -> {
                if (isfromCompletionPage) {
                    val intent = Intent(this, DashboardActivity::class.java)
                    intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, isfromCompletionPage)
                    startActivity(intent)
                    finish()
                } else {


                    when (intent?.getStringExtra("IAM_FROM")) {
                        "SWITCH_PROFILE_SCREEN" -> {

                            if (planType == "family") {
                                onBackPressed()
                            } else {
                                onBackPressed()
                            }
                        }

                        "DASHBOARD_SCREEN" -> {
                            gotoDashboardActivity()
                        }
                        else -> {
                            startActivity(Intent(this, DownloadWorkout::class.java))
                            finish()


                        }
                    }

                }
            }
        }

    }


    /**
     * Passes the message to BaseActivity's finishingAlert along with this activity.
     */
    override fun showMessage(message: String) {

        finishingAlert(message, this)


    }

    /**
     * Uses ?. so the call has no effect when the synthetic progressBar view is null.
     */
    override fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar?.visibility = View.GONE
    }


}
