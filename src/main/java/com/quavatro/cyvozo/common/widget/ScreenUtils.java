/*
 * Reads screen and system-bar sizes from display metrics and from platform dimen and bool
 * resources looked up by name, plus a few window and keyguard states. The size getters that take a
 * Context fall back to the system Resources when it is null. Methods that take an Activity call
 * into it directly.
 */
package com.quavatro.cyvozo.common.widget;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes, status and navigation bars.
 */
public class ScreenUtils {

    /**
     * The null-context fallback shared by the width, height and edge-size getters.
     */
    private static DisplayMetrics metrics(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Width over height, below 0.5 on tall screens.
     */
    public static float getScreenRatio(Activity activity) {
        int height = getScreenHeight(activity);
        // Guards the division: a zero height gives 0 instead of infinity or NaN.
        if (height == 0) {
            return 0;
        }
        // Example: 1080 wide by 2340 high gives about 0.46.
        return (float) getScreenWidth(activity) / height;
    }

    public static float getScreenAspectRatio(Activity activity) {
        return getScreenRatio(activity);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        // getIdentifier returns 0 when no such resource exists, so the height falls back to 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the window's title bar: the content's top less the status bar.
     */
    public static int getTitleBarHeight(Activity activity) {
        Window window = activity.getWindow();
        Rect frame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        int contentTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // Clamped at 0, so content that starts above the visible frame's top never gives a
        // negative height.
        return Math.max(0, contentTop - frame.top);
    }

    public static boolean hasNavigationBar() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // False both when the resource is missing and when it is set to false.
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight() {
        // Uses the system Resources.
        return getNavigationBarHeight(null);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Width of the band at the left edge where a swipe-back starts: a quarter of the screen.
     */
    public static int getEdgeSize(Context context) {
        // Integer division: a 1080 px wide screen gives a 270 px band.
        return getScreenWidth(context) / 4;
    }
}
