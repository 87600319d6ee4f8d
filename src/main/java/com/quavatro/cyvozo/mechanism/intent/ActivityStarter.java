/*
 * Starts an activity from any Context. It adds the new-task flag whenever the context is not an
 * Activity, because Android needs that flag to start an activity from such a context.
 */
package com.quavatro.cyvozo.mechanism.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * 跳转工具类
 */

public class ActivityStarter {
    public static void startActivity(@NonNull Context context,
                                     @NonNull Intent intent) {
        if (!(context instanceof Activity)) {
            // The flag is added to the caller's own Intent, so it stays set if that Intent is
            // reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(@NonNull Context context, @NonNull Intent intent) {
        startActivity(context, intent);
    }
}
