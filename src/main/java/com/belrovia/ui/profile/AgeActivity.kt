/*
 * Lets the user pick an age as two digits, with the tens digit in tvNum1 and the ones digit in
 * tvNum2. Each digit steps up or down and wraps between 9 and 0, with no carry into the other
 * digit. A step is applied only when the resulting two-digit age is between 12 and 75, so the
 * buttons never move a valid age outside that range. Next saves the combined number as the
 * temporary profile age, and back uses the normal back handling.
 */
package com.belrovia.ui.profile

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.utils.ProfileUtils
import com.belrovia.utils.ViewUtil

class AgeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtil.hideSystemUI(this, false, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_age)
        initView()
    }

    private fun initView() {
        // The avatar is shown only when a temporary one has been saved.
        Power20Application.prefs?.profileAvatarTemp?.let {
            ProfileUtils.loadDp(it, this, findViewById(R.id.ivProfile))
        }

        findViewById<ImageView>(R.id.ivAddNum1)?.setOnClickListener {
            // The digit views must hold numeric text for toInt, and a missing view counts as 0.
            var num1 = findViewById<TextView>(R.id.tvNum1)?.text?.toString()?.toInt() ?: 0
            val num2 = findViewById<TextView>(R.id.tvNum2)?.text?.toString() ?: "0"
            num1++
            val num1TempStr = if (num1 == 10) "0" else "${num1}"
            val isValidAge = isValidAgeOrNot(num1TempStr, num2)
            if (isValidAge) {
                findViewById<TextView>(R.id.tvNum1)?.text = num1TempStr
            }

        }

        findViewById<ImageView>(R.id.ivAddNum2)?.setOnClickListener {
            val num1 = findViewById<TextView>(R.id.tvNum1)?.text?.toString() ?: "0"
            var num2 = findViewById<TextView>(R.id.tvNum2)?.text?.toString()?.toInt() ?: 0
            num2++
            val num2TempStr = if (num2 == 10) "0" else "${num2}"
            val isValidAge = isValidAgeOrNot(num1, num2TempStr)
            if (isValidAge) {
                findViewById<TextView>(R.id.tvNum2)?.text = num2TempStr
            }

        }

        findViewById<ImageView>(R.id.ivSubNum1)?.setOnClickListener {
            var num1 = findViewById<TextView>(R.id.tvNum1)?.text?.toString()?.toInt() ?: 0
            val num2 = findViewById<TextView>(R.id.tvNum2)?.text?.toString() ?: "0"
            // Example: tens 1 with ones 5 gives 05, which is rejected, so 15 cannot go lower
            // through this button.
            val num1TempStr = if (num1 == 0) "9" else "${--num1}"
            val isValidAge = isValidAgeOrNot(num1TempStr, num2)
            if (isValidAge) {
                findViewById<TextView>(R.id.tvNum1)?.text = num1TempStr
            }
        }

        findViewById<ImageView>(R.id.ivSubNum2)?.setOnClickListener {
            val num1 = findViewById<TextView>(R.id.tvNum1)?.text?.toString() ?: "0"
            var num2 = findViewById<TextView>(R.id.tvNum2)?.text?.toString()?.toInt() ?: 0
            // Example: at 20 the ones digit wraps to 9, giving 29 rather than 19, and 29 is
            // accepted.
            val num2TempStr = if (num2 == 0) "9" else "${--num2}"
            val isValidAge = isValidAgeOrNot(num1, num2TempStr)
            if (isValidAge) {
                findViewById<TextView>(R.id.tvNum2)?.text = num2TempStr
            }
        }

        findViewById<Button>(R.id.btnNext)?.setOnClickListener {
            val num1 = findViewById<TextView>(R.id.tvNum1)?.text?.toString() ?: "0"
            val num2 = findViewById<TextView>(R.id.tvNum2)?.text?.toString() ?: "0"
            // Example: "2" and "7" give 27, and the range is not checked again here.
            val ageText = "${num1}${num2}"
            Power20Application.prefs?.profileAgeTemp = ageText.toInt()

        }

        findViewById<ImageView>(R.id.btnBack)?.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Joins the two digits into one number and accepts 12 through 75. For example, 1 and 1 give
     * 11, which is rejected, while 7 and 5 give 75, which is accepted.
     */
    fun isValidAgeOrNot(num1: String, num2: String): Boolean {
        val num = "${num1}${num2}".toInt()
        return (num >= 12 && num < 76)
    }

}
