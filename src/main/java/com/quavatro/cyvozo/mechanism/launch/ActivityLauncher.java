/*
 * Forwards startActivity to the launcher package's ActivityLauncher and returns its boolean
 * result.
 */
package com.quavatro.cyvozo.mechanism.launch;

import android.content.Context;
import android.content.Intent;

/**
 * mechanism.launcher.ActivityLauncher under the package some screens import.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static boolean startActivity(Context context, Intent intent) {
        // The name is fully qualified because both classes share the simple name ActivityLauncher.
        return com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher.startActivity(context, intent);
    }
}
