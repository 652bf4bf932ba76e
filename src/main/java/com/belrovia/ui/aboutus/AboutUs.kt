/*
 * Shows the static about-us layout and hides its link text view when the layout has one. The back
 * image closes the screen.
 */
package com.belrovia.ui.aboutus

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belrovia.R
import com.belrovia.ui.BaseActivity

class AboutUs : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_link_about_us)?.visibility = View.GONE
    }
}
