/*
 * Lets JavaScript change the current activity's status bar color. The color is either a preset
 * chosen by an integer key or given as a color string. Both paths post the change to the main
 * looper, because bridge methods run off the UI thread and window changes must run on it. The
 * color is applied only on Lollipop and later.
 */
package com.quavatro.cyvozo.rn.modules;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.rn.CurrentActivityTracker;

@Keep
public class ReactIKStatus extends ReactContextBaseJavaModule implements ProguardKeep {
    private static final String NAME = "IKStatusBar";
    /**
     * The only preset key handled. Any other value of key does nothing.
     */
    private static final int KEY_RANK_LIST = 0;

    ReactIKStatus(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void setStatusBarColor(int key) {
        final Activity activity = CurrentActivityTracker.getCurrentActivity();
        Contracts.assertValid(activity != null);

        if(activity != null) {
            switch (key) {
                case KEY_RANK_LIST:
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            int color = activity.getResources().getColor(R.color.react_rank_status_bar);
                            changeStatusBarColor(activity, color);
                        }
                    });

                    break;
            }

        }
    }

    @ReactMethod
    public void setColor(final String color) {
        final Activity activity = CurrentActivityTracker.getCurrentActivity();
        Contracts.assertValid(activity != null);

        if(activity != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Color.parseColor accepts strings such as "#FF0000" for opaque red or
                    // "#80FF0000" with alpha. It throws IllegalArgumentException for a string it
                    // cannot parse, and that would happen inside the posted runnable on the main
                    // thread.
                    Color.parseColor(color);
                    changeStatusBarColor(activity, Color.parseColor(color));
                }
            });
        }
    }

    private void changeStatusBarColor(@NonNull Activity activity, @ColorInt int _color) {
        // Window.setStatusBarColor does not exist before Lollipop, so on older versions the
        // request is ignored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(_color);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
