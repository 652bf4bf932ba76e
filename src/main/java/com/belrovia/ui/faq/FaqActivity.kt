/*
 * Shows a scrolling FAQ list. onCreate wires the back button and attaches a FaqAdapter over
 * faqDataList, then addQuestions fills that same list from two string-array resources and tells
 * the adapter to redraw.
 */
package com.belrovia.ui.faq

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_faq.*

class FaqActivity : BaseActivity() {

    // Shared by reference with the adapter, so entries added here appear once notifyDataSetChanged
    // runs.
    val faqDataList: MutableList<FaqDataModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        btnBack.setOnClickListener {
            onBackPressed()
        }

        faqList.layoutManager = LinearLayoutManager(this )
        // The adapter must be set before addQuestions runs, because addQuestions dereferences it
        // with !!.
        faqList.adapter = FaqAdapter(this, faqDataList)
        addQuestions()
    }

    private fun addQuestions() {
        val questionsArray = resources.getStringArray(R.array.questions)
        val answerArray= resources.getStringArray(R.array.answers)

        // Pairs entries by index, so answers needs at least as many items as questions or the
        // lookup throws; with three questions, rows 0 to 2 each take the answer at the same index.
        for (i in questionsArray.indices) {
            val question = questionsArray[i]
            val answer = answerArray[i]
            val data = FaqDataModel(question, answer)
            faqDataList.add(data)
        }
        faqList.adapter!!.notifyDataSetChanged()
    }
}
