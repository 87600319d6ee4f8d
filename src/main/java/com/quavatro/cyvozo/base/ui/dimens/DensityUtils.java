package com.quavatro.cyvozo.base.ui.dimens;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * Converts between dp, sp and pixels with the display metrics of the given context, and reads the
 * screen's size.
 */
public class DensityUtils {

    protected DensityUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)) + (dp >= 0 ? 0.5f : -0.5f));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * The same as {@link #dip2px(Context, float)}, for callers (Kotlin) that pass an Int.
     */
    public static int dip2px(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * pixels to dp, rounded to the nearest dp.
     */
    public static int px2dp(Context context, float px) {
        float density = metrics(context).density;
        return (int) (px / density + (px >= 0 ? 0.5f : -0.5f));
    }

    /**
     * sp to pixels, with the user's font scale, rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + (sp >= 0 ? 0.5f : -0.5f));
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int sp(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static float pxToSp(Context context, float px) {
        return px / metrics(context).scaledDensity;
    }

    public static int getDensityDpi(Context context) {
        return metrics(context).densityDpi;
    }

    /**
     * The real size of the default display when the context reaches a window manager, else the
     * size in the context's display metrics.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager windowManager = context == null ? null
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        if (display != null) {
            display.getSize(point);
        }
        if (point.x <= 0 || point.y <= 0) {
            DisplayMetrics dm = metrics(context);
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Height of the navigation bar that the activity's window shows, 0 when it shows none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        if (real.y <= usable.y) {
            return 0;
        }
        return getNavigationBarHeight((Context) activity);
    }

    /**
     * Height of the navigation bar that the system resources declare.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the status bar that the system resources declare.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
