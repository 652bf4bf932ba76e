/*
 * Robolectric tests walk the sign-up, profile, plan, account and settings screens through
 * AppDriver, checking both the screens reached and the server state read back through the app's
 * NetworkClient API. signUp() registers through the sign-up and PIN screens using the PIN the
 * server recorded for the address. userWithProfiles() then sets the free plan and creates profiles
 * directly over the API before logging in again, so login routes by data already stored. click()
 * taps a view and returns the screen the app settled on, while other helpers force RecyclerView
 * layout, read dialog text and pump the paused main looper. API calls are suspend functions run
 * under runBlocking.
 */
package com.belrovia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CreateWorkoutStageRequest
import com.belrovia.network.request.ProfileCreateRequest
import com.belrovia.network.request.SetSubscriptionTypeRequest
import com.belrovia.network.request.SubscriptionReceiptData
import com.belrovia.network.request.SubscriptionRequest
import com.belrovia.start.AppDriver
import com.belrovia.ui.cancelsubscription.CancelSubscriptionActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.faq.FaqActivity
import com.belrovia.ui.faq.FaqAdapter
import com.belrovia.ui.myaccount.MyAccountActivity
import com.belrovia.ui.plan.ChoosePlanTypeActivity
import com.belrovia.ui.plan.PlanActivity
import com.belrovia.ui.profile.*
import com.belrovia.ui.profilesettings.ProfileEditActivity
import com.belrovia.ui.profilesettings.SwitchProfileAdapter
import com.belrovia.ui.profilesettings.SwitchProfilesActivity
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.sigup.SignUpActivity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfilePlanJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read on each access; the !! fails the test at once if the application has not set prefs.
     */
    private val prefs get() = Power20Application.prefs!!
    /**
     * Tests read and change server state through the same API interface the app uses, instead of
     * through screens.
     */
    private val api get() = NetworkClient.getNetworkClient(app, true)
    private fun str(id: Int) = app.getString(id)

    /**
     * Taps a view and returns the screen the app settles on, which is the same activity when the
     * tap does not navigate.
     */
    private fun click(a: Activity, id: Int): Activity { a.findViewById<View>(id).performClick(); return AppDriver.settle(a) }
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * Pumps the paused main looper 100 ms per 20 ms of real sleep for the whole period, with no
     * early exit.
     */
    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }
    /**
     * Lays the list out 1000 by 4000 px so holders exist, then returns the holder view at adapter
     * position i; the !! throws when that position is not bound, such as a row past 4000 px.
     */
    private fun row(a: Activity, rvId: Int, i: Int): View {
        val rv = a.findViewById<RecyclerView>(rvId)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Joins the texts of every TextView under v depth-first with "|"; views without text give
     * empty parts, so a title "A", an image and a message "B" give "A||B".
     */
    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString("|") { texts(v.getChildAt(it)) }
        else -> ""
    }
    /**
     * Searching the whole decor view lets tests match dialog messages with contains() without
     * knowing the dialog's view ids.
     */
    private fun dialogText() = texts(ShadowDialog.getLatestDialog().window!!.decorView)
    /**
     * Confirms the latest dialog through its positive button and returns the screen the app
     * settles on.
     */
    private fun dialogYes(a: Activity): Activity {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_positive).performClick()
        return AppDriver.settle(a)
    }

    /** Signs up and verifies the PIN through the app's screens; the app then opens ProfileActivity. */
    private fun signUp(): Pair<String, Activity> {
        val email = "t${System.nanoTime()}@x.example"
        val s = AppDriver.run(Intent(app, SignUpActivity::class.java))
        type(s, R.id.etNameFBW, "Tess"); type(s, R.id.etEmailFBW, email); type(s, R.id.etPassFBW, "Secret-1")
        val v = click(s, R.id.btnNext)
        // The verify screen gets the PIN the server holds for this address, so the real
        // verification runs.
        type(v, R.id.pin, AppDriver.server.lastPin(email))
        val p = click(v, R.id.proceed)
        assertTrue(p is ProfileActivity)
        return email to p
    }

    private fun login(email: String): Activity {
        val l = AppDriver.run(Intent(app, LoginActivity::class.java))
        // The password matches the one signUp enters.
        type(l, R.id.email, email); type(l, R.id.password, "Secret-1")
        return click(l, R.id.signin)
    }

    /** A verified user with the named profiles (each with a stage) and the free plan, logged in again. */
    private fun userWithProfiles(vararg names: String): Pair<String, Activity> {
        val email = signUp().first
        // The plan and all profiles are created over the API inside one runBlocking, so they exist
        // before the login below.
        runBlocking {
            api.setSubscriptionType(SetSubscriptionTypeRequest("free"))
            // Only the first name becomes the parent profile.
            names.forEachIndexed { i, n -> addProfile(n, i == 0) }
        }
        return email to login(email)
    }

    /**
     * Creates the profile, then gives it a workout stage with the same option string; the !! chain
     * fails the test if the response has no body or profile.
     */
    private suspend fun addProfile(name: String, parent: Boolean = false) {
        val p = api.createProfile(ProfileCreateRequest(null, "User_Icon_2", name, parent, "Female", 30, false, "",
            str(R.string.option_two_full_body_workout_api), true)).body()!!.profile!!
        api.createProfileWorkoutStage(p.id!!, CreateWorkoutStageRequest(str(R.string.option_two_full_body_workout_api)))
    }

    /**
     * Profiles of the first user entry in the list response.
     */
    private fun profiles() = runBlocking { api.getProfilesList().body()!!.user!![0].profile!! }
    private fun detail(id: String?) = runBlocking { api.getProfileDetail(id!!).body()!! }

    /**
     * A login for a user with no profiles starts the profile wizard; each tap must reach the next
     * screen, and skipping the plan leaves the user on the free plan before the dashboard. The
     * stored profile matches the choices and prefs hold its ids.
     */
    @Test
    fun job10_profileWizardFromLoginCreatesProfileAndStage() {
        val email = signUp().first
        var a = login(email)
        assertTrue(a is ProfileActivity)
        a = click(a, R.id.ivAvatar3)
        assertTrue(a is NameActivity)
        a = click(a, R.id.btnUnder10)
        assertTrue(a is NameActivity)
        // An empty name keeps the wizard on NameActivity with the error set on the field.
        assertEquals(str(R.string.name_error), a.findViewById<EditText>(R.id.etNameFBW).error)
        type(a, R.id.etNameFBW, "Ann")
        a = click(a, R.id.btnUnder10)
        assertTrue(a is GenderActivity)
        a = click(a, R.id.btnFemale)
        assertTrue(a is CanYouJogActivity)
        a = click(a, R.id.btnNo)
        assertTrue(a is WalkMaxActivity)
        a = click(a, R.id.btnFewMins)
        assertTrue(a is ChoosePlanTypeActivity)
        a = click(a, R.id.btnSkip)
        assertTrue(a is ProfileCompletedActivity)
        assertEquals("free", prefs.planType)
        assertTrue(prefs.isFreeUser)
        click(a, R.id.btnNext)
        assertTrue(AppDriver.screens.any { it is DashboardActivity })
        val p = profiles().single()
        val d = detail(p.id)
        // ivAvatar3 is stored as icon User_Icon_3, and the few-minutes walk answer as the beginner
        // option string.
        assertEquals(listOf("Ann", "Female", "User_Icon_3", str(R.string.beginner_first_level_second_option_api)), listOf(d.name, d.gender, d.icon, d.walk))
        assertEquals(true, p.is_parent)
        assertEquals(p.id, prefs.profileId)
        assertNotNull(prefs.workoutstageId)
        assertEquals(p.userWorkoutStage[0].workout_stage_id, prefs.workoutstageId)
    }

    /**
     * The plan chooser from the dashboard has four pages; the family card opens PlanActivity with
     * six purchase options and its three prices.
     */
    @Test
    fun job11_planPricesSelectedCardLaunchAndSkipToFree() {
        signUp()
        val c = AppDriver.launch(Intent(app, ChoosePlanTypeActivity::class.java).putExtra("IAM_FROM", "DASHBOARD_SCREEN"))
        assertEquals(4, c.findViewById<ViewPager2>(R.id.viewpager).adapter!!.itemCount)
        val plan = click(c, R.id.cvPlanFamily) as PlanActivity
        assertEquals(6, plan.purchasesResult.size)
        assertEquals(listOf("$9.99", "$49.99", "$79.99"), listOf(R.id.tvOneMonth, R.id.tvSixMonth, R.id.tvOneYear).map { plan.findViewById<TextView>(it).text.toString() })
        plan.findViewById<View>(R.id.cardPlan1).performClick()
        val all = ArrayList(plan.purchasesResult)
        // With every entry of the monthly sku removed the subscribe tap shows no toast; the saved
        // copy is put back afterwards.
        plan.purchasesResult.removeAll { it.sku == "power20.free.fullbodyworkout.monthly" }
        val toasts = ShadowToast.shownToastCount()
        plan.findViewById<View>(R.id.btnSubscribe).performClick()
        idle(500)
        assertEquals(toasts, ShadowToast.shownToastCount())
        plan.purchasesResult.clear(); plan.purchasesResult.addAll(all)
        plan.findViewById<View>(R.id.btnSubscribe).performClick()
        idle(500)
        // With the full list restored the subscribe tap ends in the cancelled-purchase toast and
        // the server still reports no active subscription.
        assertEquals("You have cancelled your purchase", ShadowToast.getTextOfLatestToast())
        assertFalse(runBlocking { api.checkSubscriptionDetails().body()!!.response.status })
        // Skipping records the free plan both in prefs and on the server.
        click(plan, R.id.btnSkip)
        assertEquals("free", prefs.planType)
        assertEquals("free", runBlocking { api.checkSubscriptionDetails().body()!!.response.plan_type })
        assertTrue(AppDriver.screens.any { it is DashboardActivity })
    }

    /**
     * A purchase callback posts the chosen plan, marks the user as paid and routes by IAM_FROM:
     * the dashboard origin lands on the dashboard, profile setup on the completion screen.
     */
    @Test
    fun paidPurchasePostsChosenPlanAndRoutesByOrigin() {
        signUp()
        val plan = AppDriver.run(Intent(app, PlanActivity::class.java).putExtra("IAM_FROM", "DASHBOARD_SCREEN")
            .putExtra("PLAN_TYPE", "family").putExtra("IS_SUBSCRIBED", false)) as PlanActivity
        assertEquals("$69.99", plan.findViewById<TextView>(R.id.tvSixMonth).text.toString())
        plan.findViewById<View>(R.id.cardPlan2).performClick()
        // The billing callback is invoked directly with a Purchase built from JSON; the nanoTime
        // suffix keeps the token different on each run.
        val purchase = Purchase("{\"productId\":\"power20.free.fullbodyworkout.halfyear.family\",\"purchaseToken\":\"tok-${System.nanoTime()}\"}", "sig")
        plan.onPurchaseUpdated(listOf(purchase), BillingClient.BillingResponseCode.OK)
        AppDriver.settle(plan)
        assertTrue(AppDriver.screens.last() is DashboardActivity || AppDriver.screens.any { it is DashboardActivity })
        assertEquals("family", prefs.planType)
        assertFalse(prefs.isFreeUser)
        // A successful post leaves no pending failed subscription in prefs.
        assertNull(prefs.pendingFailedSubscription)
        val r = runBlocking { api.checkSubscriptionDetails().body()!!.response }
        assertTrue(r.status)
        assertEquals("family", r.plan_type)
        // From profile setup a purchase leads to the completion screen.
        val setup = AppDriver.run(Intent(app, PlanActivity::class.java).putExtra("IAM_FROM", "PROFILE_SETUP").putExtra("PLAN_TYPE", "individual")) as PlanActivity
        setup.onPurchaseUpdated(listOf(Purchase("{\"productId\":\"power20.free.fullbodyworkout.yearly\",\"purchaseToken\":\"tok-y\"}", "sig")), BillingClient.BillingResponseCode.OK)
        AppDriver.settle(setup)
        assertTrue(AppDriver.screens.any { it is ProfileCompletedActivity })
        assertEquals("individual", prefs.planType)
    }

    /**
     * A subscription request kept in prefs as JSON is posted again when the dashboard opens from
     * the splash screen; the pref is then cleared and the server reports an active individual
     * plan.
     */
    @Test
    fun pendingPurchaseIsRepostedFromDashboardAfterSplash() {
        userWithProfiles("Ann")
        prefs.pendingFailedSubscription = Gson().toJson(SubscriptionRequest(
            SubscriptionReceiptData(app.packageName, "power20.free.fullbodyworkout.yearly", "tok-p", "yearly"), "android", "individual"))
        assertFalse(runBlocking { api.checkSubscriptionDetails().body()!!.response.status })
        AppDriver.run(Intent(app, DashboardActivity::class.java).putExtra("IAM_FROM", "SPLASH_SCREEN"))
        assertNull(prefs.pendingFailedSubscription)
        val r = runBlocking { api.checkSubscriptionDetails().body()!!.response }
        assertTrue(r.status)
        assertEquals("individual", r.plan_type)
    }

    /**
     * Account details show the sign-up name, email and free plan with the cancel link hidden; the
     * account type rows keep exactly one checked, index 1 at first, and tapping row 3 moves the
     * check there.
     */
    @Test
    fun job21_myAccountDetailsAndCancelSubscription() {
        val email = userWithProfiles("Ann").first
        val acct = AppDriver.run(Intent(app, MyAccountActivity::class.java))
        assertEquals("Tess", acct.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals(email, acct.findViewById<TextView>(R.id.tvEmail).text.toString())
        assertEquals("free", acct.findViewById<TextView>(R.id.tvSubscription).text.toString())
        assertEquals(View.GONE, acct.findViewById<View>(R.id.tvCancelSubcription).visibility)
        val rows = (acct as MyAccountActivity).accountTypes
        assertEquals(4, rows.size)
        assertEquals(listOf(false, true, false, false), rows.map { it.isChecked })
        row(acct, R.id.rvTypes, 3).performClick()
        assertEquals(listOf(false, false, false, true), rows.map { it.isChecked })

        val cancel = AppDriver.run(Intent(app, CancelSubscriptionActivity::class.java))
        // More than one reason row is expected, so row 1 exists to choose.
        assertTrue(cancel.findViewById<RecyclerView>(R.id.rv_reason_list).adapter!!.itemCount > 1)
        row(cancel, R.id.rv_reason_list, 1).findViewById<View>(R.id.holder_reason).performClick()
        cancel.findViewById<View>(R.id.submit).performClick()
        var started: Intent? = null
        val end = System.currentTimeMillis() + 10000
        // Polls for up to 10 s: each round pumps 100 ms and pops the next started intent, which
        // stays null until submit has finished.
        while (started == null && System.currentTimeMillis() < end) { idle(100); started = shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("https://play.google.com/store/account/subscriptions", started.dataString)
    }

    /**
     * The row is taken from the first screen before a second MyAccountActivity binds its rows; the
     * later tap must change only the first screen's accountTypes.
     */
    @Test
    fun myAccountRowTapReachesItsOwnScreen() {
        userWithProfiles("Ann")
        val first = AppDriver.run(Intent(app, MyAccountActivity::class.java)) as MyAccountActivity
        val tap = row(first, R.id.rvTypes, 3)
        val second = AppDriver.run(Intent(app, MyAccountActivity::class.java))
        row(second, R.id.rvTypes, 0)
        tap.performClick()
        assertEquals(listOf(false, false, false, true), first.accountTypes.map { it.isChecked })
    }

    /**
     * Support opens a chooser around a mailto SENDTO intent; tapping FAQ row 4 shows its link, and
     * rebinding that holder to row 1 must hide the answer and link so an expanded state does not
     * carry over.
     */
    @Test
    fun supportRowOffersMailAndFaqRowsBindCollapsed() {
        val s = AppDriver.launch(Intent(app, SettingsActivity::class.java))
        s.findViewById<View>(R.id.support).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto"), listOf(mail.action, mail.data!!.scheme))

        val faq = AppDriver.launch(Intent(app, FaqActivity::class.java))
        row(faq, R.id.faqList, 4).performClick()
        val holder = faq.findViewById<RecyclerView>(R.id.faqList).findViewHolderForAdapterPosition(4) as com.belrovia.ui.faq.ViewHolder
        assertEquals(View.VISIBLE, holder.tvLink.visibility)
        // The expanded holder is recycled for another row.
        (faq.findViewById<RecyclerView>(R.id.faqList).adapter as FaqAdapter).bindViewHolder(holder, 1)
        assertEquals(listOf(View.GONE, View.GONE), listOf(holder.tvAns.visibility, holder.tvLink.visibility))
    }

    /**
     * The slider's count reaches 1 within 3100 ms of looper time; after pause, stop and destroy a
     * further 6500 ms leaves it at 1, so the slider stops advancing once its screen is gone.
     */
    @Test
    fun planSliderStopsWhenItsScreenIsDestroyed() {
        val ctl = Robolectric.buildActivity(ChoosePlanTypeActivity::class.java, Intent(app, ChoosePlanTypeActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(1, ctl.get().count)
        ctl.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500))
        assertEquals(1, ctl.get().count)
    }

    /**
     * With two profiles the login lands on the switch screen; tapping Ben makes it the active
     * profile in prefs and opens the dashboard, and adding a profile is allowed below the limit.
     */
    @Test
    fun job22_switchProfileAndAddUnderLimit() {
        val (_, sw) = userWithProfiles("Ann", "Ben")
        assertTrue(sw is SwitchProfilesActivity)
        val adapter = sw.findViewById<RecyclerView>(R.id.rvProfiles).adapter as SwitchProfileAdapter
        assertEquals(2, adapter.itemCount)
        // The row is found by name because the adapter's order is not assumed.
        val ben = adapter.getModelList().indexOfFirst { it.name == "Ben" }
        row(sw, R.id.rvProfiles, ben).performClick()
        AppDriver.settle(sw)
        assertEquals(profiles().first { it.name == "Ben" }.id, prefs.profileId)
        assertEquals("Ben", prefs.profileName)
        assertTrue(AppDriver.screens.any { it is DashboardActivity })
        val again = AppDriver.run(Intent(app, SwitchProfilesActivity::class.java).putExtra("IAM_FROM", "SWITCH_PROFILE_SCREEN"))
        assertTrue(click(again, R.id.btnAddProfile) is ProfileActivity)
    }

    /**
     * A new profile that can jog goes to the push-ups question and then to PlanActivity with
     * IS_SUBSCRIBED and ISFROMCOMPELETIONPAGE both false; skipping reaches completion and the
     * dashboard, and the new non-parent profile becomes active.
     */
    @Test
    fun addedProfileGoesThroughPushUpsAndPlanScreen() {
        val (_, sw) = userWithProfiles("Ann")
        var a = click(sw, R.id.btnAddProfile)
        a = click(a, R.id.ivAvatar5)
        type(a, R.id.etNameFBW, "Cy")
        // The inner click taps Under10 to reach the gender screen; the outer one taps Male.
        a = click(click(a, R.id.btnUnder10), R.id.btnMale)
        a = click(a, R.id.btnYes)
        assertTrue(a is PushUpsMaxActivity)
        a = click(a, R.id.btnTen)
        assertTrue(a is PlanActivity)
        assertEquals(false, a.intent.extras!!.get("IS_SUBSCRIBED"))
        assertEquals(false, a.intent.extras!!.get(com.belrovia.common.IntentConstants.ISFROMCOMPELETIONPAGE))
        click(a, R.id.btnSkip)
        assertTrue(AppDriver.screens.any { it is ProfileCompletedActivity })
        assertTrue(AppDriver.screens.any { it is DashboardActivity })
        val cy = detail(profiles().first { it.name == "Cy" }.id)
        assertEquals(listOf("Male", str(R.string.option_two_full_body_workout_api), false), listOf(cy.gender, cy.pushups, cy.is_parent))
        assertEquals(cy.id, prefs.profileId)
    }

    /**
     * A profile created with no workout stage can still be chosen; prefs then hold its id with no
     * stage id.
     */
    @Test
    fun profileWithoutAStageCanBeChosen() {
        val email = signUp().first
        runBlocking {
            api.setSubscriptionType(SetSubscriptionTypeRequest("free"))
            addProfile("Ann", true)
            api.createProfile(ProfileCreateRequest(null, "User_Icon_2", "Ben", false, "Male", 30, false, "",
                str(R.string.option_two_full_body_workout_api), true))
        }
        val sw = login(email)
        val ben = (sw.findViewById<RecyclerView>(R.id.rvProfiles).adapter as SwitchProfileAdapter).getModelList().indexOfFirst { it.name == "Ben" }
        row(sw, R.id.rvProfiles, ben).performClick()
        AppDriver.settle(sw)
        assertEquals(profiles().first { it.name == "Ben" }.id, prefs.profileId)
        assertNull(prefs.workoutstageId)
        assertTrue(AppDriver.screens.any { it is DashboardActivity })
    }

    /**
     * In manage mode the edit icon opens ProfileEditActivity; an age of 9 is refused after
     * confirming, 41 is saved with the new name and the third gender choice, and deleting marks
     * the profile inactive.
     */
    @Test
    fun job22_editAndDeleteProfile() {
        val (_, sw) = userWithProfiles("Ann", "Ben")
        click(sw, R.id.btnManage)
        val ben = (sw.findViewById<RecyclerView>(R.id.rvProfiles).adapter as SwitchProfileAdapter).getModelList().indexOfFirst { it.name == "Ben" }
        val edit = AppDriver.settle(sw.also { row(it, R.id.rvProfiles, ben).findViewById<View>(R.id.ivEdit).performClick() })
        assertTrue(edit is ProfileEditActivity)
        assertEquals("Ben", edit.findViewById<EditText>(R.id.tvName).text.toString())
        edit.findViewById<View>(R.id.btnEditName).performClick(); type(edit, R.id.tvName, "Benny")
        edit.findViewById<View>(R.id.btnEditAge).performClick(); type(edit, R.id.tvAge, "9")
        edit.findViewById<View>(R.id.btnEditGender).performClick(); edit.findViewById<Spinner>(R.id.spinGender).setSelection(2)
        edit.findViewById<View>(R.id.btnSaveProfile).performClick()
        // Saving asks for confirmation first; only after confirming does the dialog with the age
        // message appear.
        dialogYes(edit)
        assertTrue(dialogText().contains("Please enter a valid age."))
        type(edit, R.id.tvAge, "41")
        edit.findViewById<View>(R.id.btnSaveProfile).performClick()
        dialogYes(edit)
        val b = profiles().first { it.id == (edit as ProfileEditActivity).profileId }
        // listOf<Any?> lets the Int age sit beside the strings; spinner position 2 is stored as
        // Other.
        assertEquals(listOf<Any?>("Benny", 41, "Other"), listOf(b.name, b.age, b.gender))
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.btnDelete).visibility)
        edit.findViewById<View>(R.id.btnDelete).performClick()
        dialogYes(edit)
        assertTrue(dialogText().contains("Profile Successfully Deleted"))
        // The deleted profile is still returned by the detail call, with is_active false.
        assertEquals(false, detail(b.id).is_active)
    }

    /**
     * Five profiles are the limit: the add tap leaves the switch screen in place and shows a
     * dialog saying so.
     */
    @Test
    fun addProfileRefusedAtFiveProfiles() {
        val (_, sw) = userWithProfiles("A1", "A2", "A3", "A4", "A5")
        assertEquals(5, sw.findViewById<RecyclerView>(R.id.rvProfiles).adapter!!.itemCount)
        val after = click(sw, R.id.btnAddProfile)
        assertSame(sw, after)
        assertTrue(dialogText().contains("Already 5 profiles created for this user"))
    }
}
