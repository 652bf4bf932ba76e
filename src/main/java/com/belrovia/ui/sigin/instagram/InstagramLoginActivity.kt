/*
 * Runs the Instagram sign-in inside a WebView. It opens the implicit-grant authorize URL, watches
 * for navigation to the redirect URI, and pulls the access token or the error out of that URL. A
 * token goes to the presenter, which fetches the Instagram profile and calls back
 * userDetailSuccess, which in turn builds the app's login request and hands it back to the
 * presenter. The presenter's outcome comes back through the InstagramLoginView callbacks, which
 * open the dashboard, the first workout level or the email screen, or show an alert. The
 * flProgress overlay is shared by page loads and presenter requests.
 */
package com.belrovia.ui.sigin.instagram

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.belrovia.R
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.beginner_workout_stages.FirstLevelActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigin.instagram.presenter.InstagramLoginPresenterImpl
import com.belrovia.ui.socialutils.InstagramHelperConstants
import kotlinx.android.synthetic.main.activity_instagram_login.*

class InstagramLoginActivity : BaseActivity(), InstagramLoginView {

    // Created in onCreate before the WebView starts, so redirect handling can always reach it.
    lateinit var presenter: InstagramLoginPresenterImpl
    // response_type=token asks Instagram to put the token directly into the redirect URL, not a
    // code to exchange.
    private val url = InstagramHelperConstants.BASE_URL + "oauth/authorize/?client_id=" +
            InstagramHelperConstants.CLIENT_ID + "&redirect_uri=" +
            InstagramHelperConstants.REDIRECT_URI + "&response_type=token"

    // Markers searched for in the redirect URL. EQUAL is also used as a regex for splitting, and
    // "=" has no special meaning in a regex.
    private val ACCESS_TOKEN = "access_token"
    private val ERROR = "error"
    private val EQUAL = "="


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_instagram_login)

        presenter = InstagramLoginPresenterImpl(this@InstagramLoginActivity, applicationContext)

        initializeWebView()
    }

    // Starts each sign-in from a blank state so an earlier Instagram session is not reused: cache,
    // history, form data and all cookies are wiped, and form and password saving are off.
    // JavaScript and DOM storage are enabled for the login page.
    private fun initializeWebView() {
        clearCache()
        CookieManager.getInstance().removeAllCookie()
        instaLoginWebview.isVerticalScrollBarEnabled = false
        instaLoginWebview.isHorizontalScrollBarEnabled = false
        instaLoginWebview.settings.javaScriptEnabled = true

        val settings = instaLoginWebview.settings
        settings.saveFormData = false
        settings.savePassword = false

        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        instaLoginWebview.loadUrl(url)
        instaLoginWebview.webViewClient = object : WebViewClient() {
            var authComplete = false
            lateinit var access_token: String

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgressDialog()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // Only navigations to the redirect URI are intercepted and never loaded. Every
                // other URL returns false, so the WebView loads it normally.
                if (url.startsWith(InstagramHelperConstants.REDIRECT_URI)) {

                    if (url.contains(ACCESS_TOKEN)) {
                        // Example: a redirect ending in #access_token=abc, with no other "=" in
                        // it, splits into [..#access_token, abc], so piece 1 is the token.
                        val splitFragment = url.split(EQUAL.toRegex()).dropLastWhile({ it.isEmpty() })
                        presenter.getUserData(splitFragment[1])

                    } else if (url.contains(ERROR)) {
                        // Takes the last piece. For ?error=x&error_description=y the pieces are
                        // [..?error, x&error_description, y], so y is what the toast shows.
                        val splitfragment = url.split(EQUAL.toRegex()).dropLastWhile({ it.isEmpty() })
                        finishWithError(splitfragment[splitfragment.size - 1])
                    }

                    // A redirect carrying neither marker is still consumed and leaves the screen
                    // as it is.
                    return true                      // Return true, prevent the WebView handle url.
                }
                return false
            }

            // A load failure hides the overlay and closes the screen as cancelled, showing the
            // WebView's description.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                hideDialog()
                finishWithError(description)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideDialog()
            }
        }


    }


    private fun clearCache() {
        instaLoginWebview.clearCache(true)
        instaLoginWebview.clearHistory()
        instaLoginWebview.clearFormData()
    }

    // Creates the sync manager, then drops every stored cookie.
    private fun logoutInsta() {
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
    }

    // Reports RESULT_OK with an empty intent to the caller.
    private fun finishWithSuccess() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Shows the message as a long toast, then returns RESULT_CANCELED with no data.
    private fun finishWithError(message: String) {
        Toast.makeText(this@InstagramLoginActivity, message, Toast.LENGTH_LONG).show()
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    private fun showProgressDialog() {
        flProgress.visibility = View.VISIBLE
    }

    private fun hideDialog() {
        flProgress.visibility = View.GONE
    }

    // These presenter-facing wrappers reuse the same overlay that page loads toggle.
    override fun showProgress() {
        showProgressDialog()
    }

    override fun hideProgress() {
        hideDialog()
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    // finish removes this screen after the next one is launched.
    override fun launchDashboard() {
        launchActivityAsNewTask(Intent(this, DashboardActivity::class.java))
        finish()
    }

    // Opens FirstLevelActivity; the presenter picks this when the user has no workout stage yet.
    override fun launchChoosePregnancy() {
        launchActivityAsNewTask(Intent(this, FirstLevelActivity::class.java))
        finish()
    }

    // Turns the Instagram profile into the app's login request: the id as key, the username as
    // first name, type "instagram", and the email left empty. If the server then answers "Email id
    // is mandatory", the presenter routes to the email screen.
    override fun userDetailSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse) {
        val instaLoginRequest: InstaLoginRequest = InstaLoginRequest(instagramUserDetailsResponse.data.id)
        instaLoginRequest.email = ""
        instaLoginRequest.first_name = instagramUserDetailsResponse.data.username
        instaLoginRequest.login_type = "instagram"
        presenter.instagramLogin(instaLoginRequest)

    }

    // Passes the login type and the profile to GetEmailActivity so sign-in can continue there,
    // then closes this screen.
    override fun launchGetEmailScreen(instagramUserDetails: InstagramUserDetailsResponse) {
        val intent = Intent(this,GetEmailActivity::class.java)
        intent.putExtra("LOGIN_TYPE","instagram")
        intent.putExtra("INSTAGRAM_DETAILS", instagramUserDetails)
        startActivity(intent)
        finish()
    }


}
