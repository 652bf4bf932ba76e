/*
 * Extends ProgressDialog with show helpers that accept string resources or plain strings, and
 * every overload ends in show(title, message). That method applies only non-empty values, then
 * displays the dialog. The non-cancelable variants turn off cancelling first and then take the
 * same path, while hide cancels rather than merely hiding.
 */
package com.belrovia.common

import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable

class CustomProgressDialog : ProgressDialog {
    /**
     * Theme 0 leaves the dialog on the default theme.
     */
    constructor(context:Context):super(context, 0)
    constructor(context: Context, theme: Int) : super(context, theme)

    fun show(msgResourceId: Int) {
        show(0, msgResourceId)
    }

    fun show(message: String) {
        show(null, message)
    }

    fun show(titleResourceId: Int, msgResourceId: Int) {
        // Id 0 means no title; it is not a string resource.
        val title: String? = if (titleResourceId != 0) context.getString(titleResourceId) else null
        val message: String? = context.getString(msgResourceId)
        show(title, message)
    }

    fun show(title: String?, message: String?) {
        // A null or empty value skips the setter, so a title or message from an earlier show stays
        // visible.
        if (title != null && title.isNotEmpty()) {
            setTitle(title)
        }
        if (message != null && message.isNotEmpty()) {
            setMessage(message)
        }
        show()
    }

    fun showNonCancelable(msgResourceId: Int) {
        showNonCancelable(0, msgResourceId)
    }

    fun showNonCancelable(message: String) {
        showNonCancelable(null, message)
    }

    fun showNonCancelable(titleResourceId: Int, msgResourceId: Int) {
        // Id 0 means no title; it is not a string resource.
        val title: String? = if (titleResourceId != 0) context.getString(titleResourceId) else null
        val message: String = context.getString(msgResourceId)
        showNonCancelable(title, message)
    }

    fun showNonCancelable(title: String?, message: String) {
        // Cancelling must be disabled before show displays the dialog; otherwise it is briefly
        // cancelable.
        setCancelable(false) // call first
        show(title, message)
    }

    private var animation: AnimationDrawable? = null

    /**
     * Cancels, so any cancel listener fires and the dialog is dismissed; the isShowing check skips
     * dialogs that are not visible.
     */
    override fun hide() {
        if (isShowing) {
            cancel()
        }
    }
}
