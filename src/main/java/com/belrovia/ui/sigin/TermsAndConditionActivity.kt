/*
 * Screen that loads the page at AppConstants.TERMS_URL into a web view, with a back button that
 * acts like the system back action.
 */
package com.belrovia.ui.sigin

import android.os.Bundle
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.utils.AppConstants
import kotlinx.android.synthetic.main.activity_terms_and_condition.*

class TermsAndConditionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        btnBack.setOnClickListener { onBackPressed() }
        web_view.loadUrl(AppConstants.TERMS_URL)
    }
}
