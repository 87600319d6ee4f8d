/*
 * Builds a launcher intent for activityClass and wraps it in an install-shortcut broadcast with
 * the name and icon; a launcher that handles the broadcast adds the shortcut.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the launcher to put a shortcut to an activity on the home screen.
 */
public final class ShortcutHelper {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private ShortcutHelper() {
    }

    public static void createShortcut(Context context, Class<?> activityClass, String name, int iconRes) {
        // ACTION_MAIN with the launcher category makes the shortcut start the activity as its
        // launcher icon would.
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(context, activityClass);

        Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
        // A duplicate value of false asks the launcher not to add another copy when one already
        // exists.
        install.putExtra("duplicate", false);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        context.sendBroadcast(install);
    }
}
