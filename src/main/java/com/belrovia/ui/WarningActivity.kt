/*
 * Shows a warning screen whose text comes from the optional "message" string extra of the
 * launching intent. Without that extra the layout's own text stays, and the back image closes the
 * screen.
 */
package com.belrovia.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.belrovia.R

class WarningActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warning)
        if(intent != null && intent.hasExtra("message")){
            val message = intent.getStringExtra("message")
            findViewById<TextView>(R.id.tvWarning).text = message
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }
    }
}
