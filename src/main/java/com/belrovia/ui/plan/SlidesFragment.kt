/*
 * Draws one upsell slide from its arguments Bundle. The "title" string goes to textDesc, the
 * "desc" string to textTitle and the "Image" resource to ivImage. Views are looked up in
 * onViewCreated, after the layout is inflated. A description that contains "5.3x" is drawn with
 * those characters in yellow.
 */
package com.belrovia.ui.plan

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belrovia.R

class SlidesFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.text_slides_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = arguments?.getString("desc")
        // getInt returns 0 when the key is missing, so imageRes is null only when arguments is
        // null.
        val imageRes = arguments?.getInt("Image")
        requireView()?.findViewById<TextView>(R.id.textDesc)?.text = arguments?.getString("title")
        imageRes?.let {
            requireView()?.findViewById<ImageView>(R.id.ivImage)?.setImageResource(imageRes)
        }
        text?.let {
            if (text.contains("5.3x")) {
                customTextView(requireView().findViewById<TextView>(R.id.textTitle), text)
            } else {
                requireView()?.findViewById<TextView>(R.id.textTitle)?.text = text
            }
        }
    }

    private fun customTextView(textView: TextView, text: String) {
        val highlighted: Spannable = SpannableStringBuilder(text)
        // For "up to 5.3x faster", indexOf gives 6 and the end is 10, so characters 6 to 9 are
        // colored; the flags value passed is 0.
        highlighted.setSpan(
                ForegroundColorSpan(Color.YELLOW), text.indexOf("5.3x"),
                text.indexOf("5.3x") + 4, 0
        )
        textView.setText(highlighted, TextView.BufferType.SPANNABLE)
    }
}
