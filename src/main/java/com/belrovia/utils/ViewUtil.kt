/*
 * Collects Activity and Context helpers for the soft keyboard, yes/no and OK dialogs, full-screen
 * window setup and dp/pixel conversion. None of them keeps state between calls; each reads or
 * changes the Activity's window, focus or resources at the moment it runs. hideSystemUI changes
 * window flags, so where it is called in the Activity lifecycle matters: its status-bar branch
 * must run before the content view is set.
 */
package com.belrovia.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belrovia.R

class ViewUtil{
    companion object {
        /**
         * Hide keyboard
         */
        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            var view = activity.currentFocus
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = View(activity)
            }
            // A flags value of 0 hides the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Shows a two-button dialog whose labels come from the R.string.no and R.string.yes
         * resources. Each lambda receives the DialogInterface; a null lambda leaves that button
         * only closing the dialog, because AlertDialog buttons dismiss it after their listener
         * runs.
         */
        fun showAlertDialog(context: Context,
                                                 title: String = "", msg: String = "",
                                                 noClick: ((DialogInterface) -> Unit)?=null,
                                                 yesClick: ((DialogInterface) -> Unit)?=null)
        {
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(context.resources.getString(R.string.no)) { dialogInterface, i ->
                    noClick?.invoke(dialogInterface)

                }
                .setPositiveButton(context.resources.getString(R.string.yes)) { dialogInterface, i ->
                    yesClick?.invoke(dialogInterface)
                }
                .show()

        }

        /**
         * Single-button variant whose label is the literal OK rather than a string resource.
         */
        fun showAlertDialog(context: Context,
                            title: String = "", msg: String = "",
                            okClick: ((DialogInterface) -> Unit)?=null)
        {
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK") { dialogInterface, i ->
                    okClick?.invoke(dialogInterface)
                }
                .show()

        }
        fun hideSystemUI(
            activity: Activity,
            showNavBar: Boolean,
            showStatusBar: Boolean = true
        ) {
            try {
                // Only API 23 and below get the window-level fullscreen flag; newer versions rely
                // on the decor view's system UI flags set next.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    //fullscreen mode for api 23 devices
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                }
                if (!showNavBar) {
                    // With showNavBar false, both bars hide and the layout extends under them.
                    // SYSTEM_UI_FLAG_IMMERSIVE, unlike the sticky variant, drops the hide flags
                    // once the user swipes a bar back, so the bars stay visible until this method
                    // runs again.
                    activity.window.decorView.systemUiVisibility = (
                                View.SYSTEM_UI_FLAG_IMMERSIVE
                                        // Set the content to appear under the system bars so that the
                                        // content doesn't resize when the system bars hide and show.
                                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                                        // Hide the nav bar and status bar
                                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        )
                } else {
                    // Uses the same flags minus the two navigation ones, so only the status bar
                    // hides and the navigation bar stays on screen.
                    activity.window.decorView.systemUiVisibility = (
                                View.SYSTEM_UI_FLAG_IMMERSIVE
                                        // Set the content to appear under the system bars so that the
                                        // content doesn't resize when the system bars hide and show.
                                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        activity.window.attributes.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                }

                // From API 28, content may draw into the display cutout on the short edges,
                // whichever branch ran above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.window.attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }

                if (!showStatusBar) {
                    // requestWindowFeature throws if the content view is already set; the catch
                    // below then swallows the exception, and the remaining flags in this block are
                    // skipped.
                    activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    activity.window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        activity.window.attributes.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                    // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds.
                    activity.window.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
        /**
         * Scales by densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3, so 10 dp
         * becomes 30 px.
         */
        fun convertDpToPixel(dp: Float, context: Context): Float {
            val metrics = context.resources.displayMetrics
            return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * Inverse of convertDpToPixel, dividing by the same factor: 30 px at 480 dpi gives 10 dp.
         */
        fun convertPixelsToDp(px: Float, context: Context): Float {
            val metrics = context.resources.displayMetrics
            return px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }
    }
}
