/*
 * Holds one FAQ entry, a question and its answer text.
 */
package com.belrovia.ui.faq

data class FaqDataModel(var question: String, var answer: String)
