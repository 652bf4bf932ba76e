/*
 * Debug helpers that either log heap usage, or log an error and show it as a dismissable alert.
 */
package com.belrovia.core.util;

import android.app.Activity;
import android.util.Log;

public class DebugUtil {
    private static final String TAG = "DebugUtil";

    public static void logHeap() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, in KB by integer division: 10485760 total and 2097152
        // free bytes log 8192 KB.
        Log.d(TAG, "heap used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of " + runtime.maxMemory() / 1024 + " KB");
    }

    public static void postAlertError(final String message) {
        Log.e(TAG, message);
        // Needs ContextUtil.setActivity to have run first; otherwise this is null and the next
        // line throws. runOnUiThread moves the alert onto the UI thread.
        final Activity activity = ContextUtil.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertMessageUtil.showDismissableError(activity, message);
            }
        });
    }
}
