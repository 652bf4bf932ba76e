/*
 * Builds and shows AlertDialogs: an OK-only message, a yes/no question and a three-option
 * question. The two question dialogs report the choice by reflectively invoking a public method,
 * named by a string, on a target object, which defaults to the context. That method takes one
 * Boolean for yes/no or one Integer for the three-option dialog. Exceptions from building the
 * dialog, looking up the method or showing the dialog are logged and swallowed, so the caller is
 * not told when no dialog appears.
 */
package com.belrovia.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.belrovia.R;

import java.lang.reflect.Method;

public class AlertMessageUtil {
    /**
     * Callbacks receive the ordinal, 0 to 2, so reordering these constants changes the values
     * callers receive.
     */
    public enum TRIPLE_OPTION_SET {
        OPTION_1, OPTION_2, OPTION_3
    }

    public static void showDismissableError(Context context, String message) {
        // The title is the R.string.error resource.
        showDismissableMessage(context, context.getString(R.string.error), message);
    }

    public static void showDismissableMessage(Context context, String title, String message) {
        try {

            final AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setCancelable(true);
            // This setButton form assigns the positive button.
            alert.setButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
            alert.show();
        }
        catch (Exception e) {

            Log.e("showDismissableMessage", "", e);
        }
    }

    public static void showYesNoMessage(final Context context, final String title, final String message, final String methodName) {
        // Passes the context as the target, so the context object itself must declare the public
        // callback method.
        showYesNoMessage(context, title, message, "Yes", "No", methodName);
    }

    public static void showYesNoMessage(final Context context, final Object outer, final String title, final String message, final String methodName) {
        showYesNoMessage(context, outer, title, message, "Yes", "No", methodName);
    }

    private static void showYesNoMessage(final Context context, final Object outer, final String title, final String message, final String okText, final String cancelText,
            final String methodName) {
        try {
            final AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setTitle(title);
            alert.setMessage(message);
            // Cancelling with the back key goes through no click listener, so the callback is not
            // invoked at all.
            alert.setCancelable(true);
            // getMethod finds only public methods, including inherited ones, with the exact
            // parameter type Boolean; a method declared with primitive boolean is not found, and
            // the resulting NoSuchMethodException is logged before any dialog is shown.
            final Method method = outer.getClass().getMethod(methodName, Boolean.class);
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Object[] args = new Object[1];
                    // Only the positive and negative buttons are set, so args[0] is always filled;
                    // any other value of which would pass null.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            args[0] = new Boolean(true);
                        break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            args[0] = new Boolean(false);
                        break;
                    }
                    try {
                        // Exceptions thrown inside the callback arrive wrapped by reflection and
                        // are only logged here.
                        method.invoke(outer, args);
                    }
                    catch (Exception e) {
                        Log.e("showYesNoMessage", "Error invoking method: " + method.getName(), e);
                    }
                }
            };
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, listener);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, okText, listener);
            alert.show();
        }
        catch (Exception e) {
            Log.e("showYesNoMessage", "", e);
        }
    }

    public static void showTripleOptionDialog(final Context context, final String title, final String message, final String option1Text, final String option2Text,
            final String option3Text, final String onClickMethod) {
        // Uses the context as the object whose method is invoked.
        showTripleOptionDialog(context, context, title, message, option1Text, option2Text, option3Text, onClickMethod);
    }

    public static void showTripleOptionDialog(final Context context, final Object outer, final String title, final String message, final String option1Text,
            final String option2Text, final String option3Text, final String onClickMethod) {
        try {
            final AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setCancelable(true);
            // The callback must be public and take an Integer; the ordinal below is autoboxed to
            // Integer.
            final Method method = outer.getClass().getMethod(onClickMethod, Integer.class);
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Object[] args = new Object[1];
                    // Button-to-value mapping: negative gives 0, neutral 1, positive 2, matching
                    // the option1Text to option3Text labels set below.
                    if (DialogInterface.BUTTON_NEGATIVE == which) {
                        args[0] = TRIPLE_OPTION_SET.OPTION_1.ordinal();
                    } else if (DialogInterface.BUTTON_NEUTRAL == which) {
                        args[0] = TRIPLE_OPTION_SET.OPTION_2.ordinal();
                    } else if (DialogInterface.BUTTON_POSITIVE == which) {
                        args[0] = TRIPLE_OPTION_SET.OPTION_3.ordinal();
                    }
                    try {
                        method.invoke(outer, args);
                    }
                    catch (Exception e) {
                        Log.e("TripleOptionDialog", "Error invoking method: " + method.getName(), e);
                    }
                }
            };
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, option1Text, listener);
            alert.setButton(DialogInterface.BUTTON_NEUTRAL, option2Text, listener);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, option3Text, listener);
            alert.show();
        }
        catch (Exception e) {
            Log.e("showTripleOptionMessage", "", e);
        }
    }

    public static void showYesNoMessage(final Context context, final String title, final String message, final String okText, final String cancelText,
            final String methodName) {
        // Public form with custom labels; the context again serves as the callback target.
        showYesNoMessage(context, context, title, message, okText, cancelText, methodName);
    }

    public static void showForgotPasswordResponseAlert(String email, boolean sent, Context context) {
        // sent selects a confirmation titled with a fixed heading; otherwise an error dialog
        // naming the email is shown.
        if (sent) {
            showDismissableMessage(context, "FORGOT YOUR PASSWORD?", "PASSWORD ON THE WAY\nWe sent an email with instructions to:\n" + email);
        }
        else {
            showDismissableError(context, "Could not find user with email:\n" + email);
        }
    }
}
