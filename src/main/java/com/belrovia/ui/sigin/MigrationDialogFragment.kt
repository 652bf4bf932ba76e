/*
 * Dialog on the custom_alert layout announcing that Facebook sign-in is moving to e-mail and
 * password. Its negative button only closes it. The positive button opens sign-up, copying the
 * email, login type and Facebook user id from the fragment arguments into intent extras, then
 * closes the dialog.
 */
package com.belrovia.ui.sigin

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.belrovia.R
import com.belrovia.ui.sigup.SignUpActivity
import com.belrovia.utils.AppConstants

class MigrationDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.custom_alert, container, false)
        // dialog is null when the fragment is not shown as a dialog, and the ?. then skips hiding
        // the title bar.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        view.findViewById<TextView>(R.id.tv_alert_title).text = "Create your account"
        view.findViewById<TextView>(R.id.tv_alert_message).text =
            "Sign-in with Facebook is moving to e-mail and password. Please sign up with your e-mail to continue."
        view.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_alert_positive).text = "Sign up"
        view.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            startActivity(Intent(requireContext(), SignUpActivity::class.java).apply {
                // With no arguments bundle, or no such key, each extra is put as null, and
                // SignUpActivity reads null for it.
                putExtra(AppConstants.MIGRATION_EMAIL, arguments?.getString("email"))
                putExtra(AppConstants.MIGRATION_LOGIN_TYPE, arguments?.getString("login_type"))
                putExtra(AppConstants.MIGRATION_FACEBOOK_USER_ID, arguments?.getString("facebook_user_id"))
            })
            dismiss()
        }
        return view
    }
}
