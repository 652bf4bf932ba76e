/*
 * Process-wide static slots for a Context and an Activity. Getters return whatever was set last,
 * or null before any setter has run; DebugUtil.postAlertError reads the activity from here.
 */
package com.belrovia.core.util;

import android.app.Activity;
import android.content.Context;

public class ContextUtil {
    private static Context applicationContext;
    private static Activity activity;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity currentActivity) {
        activity = currentActivity;
    }
}
