package com.quavatro.cyvozo.common.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarView;

/**
 * The main screen's status bar: translucent where the system allows it (KitKat on), with a
 * coloured bar of its own height laid under it; hidden (full screen) or shown by the page.
 */
public class StatusBarHelper {

    /**
     * A translucent status bar needs Android 4.4.
     */
    public static boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Makes the window's status bar translucent and gives a bar of the status bar's height in the
     * colour, for the page to lay at its top.
     */
    public static StatusBarView createStatusBarView(Activity activity, int color) {
        if (isTranslucentSupported()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarView statusBarView = new StatusBarView(activity);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    /**
     * Full screen: the status bar goes away.
     */
    public static void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The status bar shows again over the page.
     */
    public static void showStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
