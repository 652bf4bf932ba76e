/*
 * Shows the page named by the intent's "url" extra in a web view with both scrollbars turned off.
 * A WebViewClient calls showProgressDialog when a page starts and hideDialog when it finishes.
 * This swaps a progress view in for the content container while the page loads, then swaps them
 * back.
 */
package com.belrovia.ui.myaccount

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.belrovia.R
import com.belrovia.ui.BaseActivity

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<WebView>(R.id.web_view)?.setVerticalScrollBarEnabled(false)
        findViewById<WebView>(R.id.web_view)?.setHorizontalScrollBarEnabled(false)

        // Without the extra, no page is loaded.
        if (intent != null && intent.hasExtra("url")) {
            // A null extra value becomes an empty string, so loadUrl gets a non-null argument.
            findViewById<WebView>(R.id.web_view)?.loadUrl(intent.getStringExtra("url") ?: ""
            )
        }
        findViewById<WebView>(R.id.web_view)?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView, url: String, favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                showProgressDialog()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideDialog()
            }
        }

    }

    /**
     * Each of the two helpers leaves exactly one of progress and container visible.
     */
    private fun hideDialog() {
        findViewById<View>(R.id.progress).visibility = View.GONE
        findViewById<LinearLayout>(R.id.container).visibility = View.VISIBLE
    }

    private fun showProgressDialog() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.container).visibility = View.GONE

    }
}
