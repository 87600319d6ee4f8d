/*
 * Builds a toast whose window parameters are changed directly, by reflection into Toast's internal
 * fields. create fills in the message and duration, setAnimation can change the window animation,
 * and show inflates the layout once and shows it. initParams runs in the constructor and keeps the
 * reflected layout params, so later writes to layoutParams alter the toast's own window settings.
 * Below Android O it also wraps the toast's internal handler so that exceptions thrown while
 * handling its messages are logged.
 */
package com.quavatro.cyvozo.base.ui.dialog2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.Field;

/**
 * Description: 通过反射直接获取toast的一些内容进行修改
 */
public class ToastHelper {
    private Context context;
    /**
     * Read only when show first inflates the view, so it must be set before the first show.
     */
    private String message = "";
    private int duration = Toast.LENGTH_SHORT;
    private Toast toast;
    /**
     * Cached after the first show, so a later setMessage does not change the shown text.
     */
    private View view;
    /**
     * The params object held inside the toast, or a new one if reflection failed.
     */
    private WindowManager.LayoutParams layoutParams;
    private Field paramsField;
    private Object tnObject;
    private int animStyle = android.R.style.Animation_Toast;
    /**
     * Captured once at construction; show uses it to add FLAG_LAYOUT_IN_SCREEN.
     */
    private boolean landscape = false;

    private ToastHelper(Context context) {
        // Uses the application context when there is one and falls back to the given context.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        this.context = applicationContext;
        initParams();
    }

    private void initParams() {

        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // 反射获取Toast内部的TN及其布局参数
        tnObject = new Object();
        toast = new Toast(context);
        try {
            // Reads Toast's internal mTN object and its mParams, so that edits below change the
            // toast window's params in place.
            Field toastTN = toast.getClass().getDeclaredField("mTN");
            toastTN.setAccessible(true);
            tnObject = toastTN.get(toast);

            paramsField = tnObject.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            layoutParams = (WindowManager.LayoutParams) paramsField.get(tnObject);
            // Below Android O, the internal handler is swapped for a SafeHandler that forwards to
            // the original one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Field mHandler = tnObject.getClass().getDeclaredField("mHandler");
                mHandler.setAccessible(true);
                mHandler.set(tnObject, new SafeHandler((Handler) mHandler.get(tnObject)));
            }


        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // If reflection threw, a new LayoutParams is made so the writes below have a target, but
        // that object is not attached to the toast.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        layoutParams.alpha = 1.0f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full-width window anchored to the top, with height following the content.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT | Gravity.LEFT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.packageName = context.getPackageName();
        layoutParams.windowAnimations = animStyle;
        //偏移量Y
        int offsetY = 0;
        try {
            if (isMeizuMx() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                offsetY = 0;
            }
        } catch (Exception e) {

        }
        layoutParams.y = offsetY;
    }

    private View createView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView tv = (TextView) contentView.findViewById(R.id.toast_text);
        tv.setText(message);
        tv.setGravity(Gravity.TOP | Gravity.RIGHT | Gravity.LEFT);
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setFocusableInTouchMode(false);
        return contentView;
    }

    public void show() {
        // Inflates only on the first call.
        if (view == null) {
            view = createView();
        }
        // 设置布局的flag
        if (landscape) {
            // The window keeps the screen on and takes no touch or focus; in landscape it may also
            // lay out over the whole screen.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // Resolves the relative gravity for the view's layout direction.
        layoutParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.TOP | Gravity.RIGHT | Gravity.LEFT, ViewCompat.getLayoutDirection(view));

        if (toast != null) {
            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.TOP | Gravity.RIGHT | Gravity.LEFT, 0, 0);
            // Applies the current animStyle again just before showing.
            layoutParams.windowAnimations = animStyle;
            toast.show();
        }
    }

    /**
     * Each call makes a new Toast and a new reflected params object.
     */
    public static ToastHelper create(Context context, String message, int duration) {
        ToastHelper helper = new ToastHelper(context);
        helper.setDuration(duration);
        helper.setMessage(message);
        return helper;
    }

    public ToastHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    public ToastHelper setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Writes the style into the params directly, so it also takes effect on a toast that is
     * already built.
     */
    public ToastHelper setAnimation(int style) {
        this.animStyle = style;
        layoutParams.windowAnimations = this.animStyle;
        return this;
    }


    /**
     * Matches a device only when the manufacturer, device prefix and product prefix all match.
     */
    private boolean isMeizuMx() {
        return Build.MANUFACTURER.equalsIgnoreCase("Meizu")
                && Build.DEVICE.startsWith("mx")
                && Build.PRODUCT.startsWith("meizu_mx");
    }

    /**
     * Passes each message to the wrapped handler and logs any Throwable instead of letting it
     * reach the looper.
     */
    private static class SafeHandler extends Handler {
        private Handler wrapped;

        public SafeHandler(Handler wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                wrapped.handleMessage(msg);
            } catch (Throwable t) {
                IKLog.error("toast error: " + t.getMessage());
            }
        }
    }
}
