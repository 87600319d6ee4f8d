/*
 * startActivity is the single path. It rejects null arguments, walks the context's wrapper chain
 * to see whether an activity stands behind it, adds the new-task flag when none does, and reports
 * the outcome as a boolean. launch, launchIntent and start only call it.
 */
package com.quavatro.cyvozo.mechanism.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

/**
 * Starts activities from any context: from outside an activity the intent gets
 * FLAG_ACTIVITY_NEW_TASK, and a screen that is not there is logged instead of crashing the caller.
 */
public final class ActivityLauncher {

    private static final String TAG = "ActivityLauncher";

    private ActivityLauncher() {
    }

    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // A Service or the application context has no activity in its chain, and the framework
        // refuses such a start without the new-task flag. The flag is added to the caller's own
        // Intent object.
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            return false;
        }
    }

    public static boolean launch(Context context, Intent intent) {
        return startActivity(context, intent);
    }

    public static boolean launchIntent(Context context, Intent intent) {
        return startActivity(context, intent);
    }

    public static boolean start(Context context, Intent intent) {
        return startActivity(context, intent);
    }

    /**
     * Unwraps ContextWrapper layers, such as a ContextThemeWrapper around an activity, until an
     * Activity appears. The loop stops at the first base context that is not a wrapper and then
     * returns null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
