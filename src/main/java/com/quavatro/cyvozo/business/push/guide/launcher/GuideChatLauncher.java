package com.quavatro.cyvozo.business.push.guide.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;

/**
 * Opens the system page where the user turns this app's notifications on: the app's notification
 * settings where the system has them, else the app's details page.
 */
public class GuideChatLauncher {

    public static void open(Context context) {
        ActivityStarter.startActivity(context, buildIntent(context));
    }

    static Intent buildIntent(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private GuideChatLauncher() {
    }
}
