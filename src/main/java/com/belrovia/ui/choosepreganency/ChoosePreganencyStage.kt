/*
 * Lets the user pick one of three stages and routes them to the next screen based on the choice.
 * The activity builds the option list, hands it to AccountTypeAdapter, and acts as that adapter's
 * listener. The adapter keeps the type field in sync with the checked option. onNextClicked then
 * reads type to choose the next activity, passing it along as the "MESSAGE" extra.
 */
package com.belrovia.ui.choosepreganency

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.reminders.ReminderActivity

import java.util.ArrayList

class ChoosePreganencyStage : BaseActivity(), PregnancystateListener {
    val accountTypes = ArrayList<AccountType>()
    /**
     * Stays empty until the adapter first binds the checked row. After that it holds the text of
     * whichever option is checked.
     */
    var type = ""
    override fun onTypeClick(type: String) {
        this.type = type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_preganency_stage)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
        addAccountTypes()
        findViewById<RecyclerView>(R.id.rv_preganency_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_preganency_list).adapter =
            AccountTypeAdapter(accountTypes, this,this)
    }

    /**
     * Only the "preparing" text goes straight to ReminderActivity, in non-edit mode. The pregnant
     * text, the birth text, or an empty type all go to CongratulationsActivity.
     */
    fun onNextClicked(view: View) {
        if (type == "" || type != resources.getString(R.string.iam_preparing)) {
            val nextIntent = Intent(this, CongratulationsActivity::class.java)
            nextIntent.putExtra("MESSAGE", type)
            launchActivity(intent = nextIntent)
        } else {
            val nextIntent = Intent(this, ReminderActivity::class.java)
            nextIntent.putExtra(IntentConstants.IS_REMINDER_EDIT, false)
            nextIntent.putExtra("MESSAGE", type)
            launchActivity(intent = nextIntent);
        }
    }

    /**
     * The first option starts checked, so it is the default selection. This must run before the
     * adapter is created, because the adapter reads this list directly.
     */
    private fun addAccountTypes() {
        val preparing =
            AccountType(
                resources.getString(R.string.iam_preparing),
                true
            )
        accountTypes.add(preparing)
        val pregnant =
            AccountType(
                resources.getString(R.string.iam_pregnant),
                false
            )
        accountTypes.add(pregnant)
        val birth =
            AccountType(
                resources.getString(R.string.birth),
                false
            )
        accountTypes.add(birth)
    }
}
