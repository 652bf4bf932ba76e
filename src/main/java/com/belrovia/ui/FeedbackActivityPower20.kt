/*
 * Shows a scrollable list of question-and-answer pairs read from two string array resources.
 * onCreate attaches a FaqAdapter over the still-empty faqDataList. addQuestions then fills that
 * list and calls notifyDataSetChanged so the list redraws. The adapter lookup in addQuestions
 * depends on the adapter already being set, so setContentView and the adapter setup must come
 * first.
 */
package com.belrovia.ui

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R
import com.belrovia.ui.faq.FaqAdapter
import com.belrovia.ui.faq.FaqDataModel

class FeedbackActivityPower20 : AppCompatActivity() {

    val faqDataList = mutableListOf<FaqDataModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback2)

        findViewById<RecyclerView>(R.id.faqList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.faqList).adapter = FaqAdapter(this, faqDataList)
        addQuestions()

        findViewById<ImageView>(R.id.btnBack)?.setOnClickListener {
            onBackPressed()
        }
    }

    private fun addQuestions() {
        val questions = resources.getStringArray(R.array.questions)
        val answers = resources.getStringArray(R.array.answers)

        // Entries are paired by index, question 0 with answer 0 and so on, so the answers array
        // needs at least as many entries as questions.
        for (i in questions.indices) {
            val question = questions[i]
            val answer = answers[i]
            val faqData = FaqDataModel(question, answer)
            faqDataList.add(faqData)
        }
        findViewById<RecyclerView>(R.id.faqList).adapter!!.notifyDataSetChanged()
    }
}
