/*
 * Draws a horizontal divider beneath each visible RecyclerView child, inset by the list's padding
 * plus the extra left and right padding given. The drawable is resolved once at construction, and
 * onDrawOver paints it over the children just below their bottom margins.
 */
package com.galvator.app.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

/**
 * Divider decoration implementation for recycler view
 */
class DividerDecoration(
    context: Context, val paddingLeft: Int, val paddingRight: Int,
    val divider: Int = -1
) : RecyclerView.ItemDecoration() {

    private var mDivider: Drawable? = null

    /**
     * A divider of -1 selects the default divider_line drawable; any other value is used as a
     * drawable resource id.
     */
    init {
        mDivider = when {
            divider == -1 -> {
                ContextCompat.getDrawable(context, R.drawable.divider_line)
            }
            else -> {
                ContextCompat.getDrawable(context, divider)
            }
        }

    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + paddingLeft
        val right = parent.width - parent.paddingRight - paddingRight
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            // A child with bottom 200, a 4px bottom margin and an 8px-high drawable gets a divider
            // from y 204 to 212.
            val bottom = top + (mDivider?.intrinsicHeight ?: 0)

            // If no drawable was loaded, mDivider is null and these safe calls draw nothing.
            mDivider?.setBounds(left, top, right, bottom)
            mDivider?.draw(c)
        }
    }

}
