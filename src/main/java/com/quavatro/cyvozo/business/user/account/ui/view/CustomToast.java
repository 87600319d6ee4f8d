/*
 * Shows one reusable custom toast whose look follows a status string. "loading" adds a spinner and
 * a long duration, "success" and "fail" add a left icon, and any other value shows text only.
 * makeToast creates or reuses the static instance and stores content, status and duration. show
 * then either refreshes the existing view or, on first use, inflates the layout, builds the Toast
 * and adjusts its window parameters through reflection on the toast's internal objects. cancel
 * hides the toast and drops the static instance, so the next makeToast builds a fresh one.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.Field;

public class CustomToast {

    /**
     * Shared instance created lazily by makeToast and cleared by cancel, so getInstance returns
     * null between a cancel and the next makeToast.
     */
    private static CustomToast instance;
    private Context context;
    private String content = "";
    private int duration = 0;
    private Toast toast;
    private View view;
    private int animationStyle = android.R.style.Animation_Toast;
    /**
     * Chooses the spinner and icon in updateView and the duration in show; it must be non-null
     * before show runs, because it is compared with equals.
     */
    private String status;

    private TextView textView;
    private ProgressBar progressBar;


    /**
     * The toast's internal TN object found by reflection; it supplies the params field and, below
     * Android O, the handler that gets wrapped.
     */
    private Object tnObject;
    /**
     * The toast window's own params when reflection finds them, otherwise a new instance created
     * in initLayoutParams; show sets flags and gravity on it after initLayoutParams.
     */
    private WindowManager.LayoutParams layoutParams;
    private Field paramsField;
    /**
     * Read from the current configuration each time initLayoutParams runs; show uses it to pick
     * the window flags.
     */
    private boolean landscape = false;


    private CustomToast(Context context) {
        // Prefers the application context so the long-lived static instance does not keep the
        // caller's context; it falls back to the given context when that is null.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }


    /**
     * Runs once for each new Toast, from show. A reflective lookup that fails only prints a stack
     * trace, so the steps below still run on whatever params were found.
     */
    private void initLayoutParams() {
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int gravity = Gravity.CENTER;
        tnObject = new Object();
        try {
            // reach into the toast's internal TN object to adjust its window params
            Field mTNField = this.toast.getClass().getDeclaredField("mTN");
            mTNField.setAccessible(true);
            this.tnObject = mTNField.get(this.toast);
            this.paramsField = this.tnObject.getClass().getDeclaredField("mParams");
            this.paramsField.setAccessible(true);
            this.layoutParams = (WindowManager.LayoutParams) this.paramsField.get(this.tnObject);
            // Below Android O the internal handler is replaced by a CompatHandler that wraps it,
            // so exceptions raised while it handles messages are logged instead of propagating.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Field handlerField = this.tnObject.getClass().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
                Handler handler = (Handler) handlerField.get(this.tnObject);
                handlerField.set(this.tnObject, new CustomToast.CompatHandler(handler));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Falls back to a new params object when reflection found none, so the assignments below
        // never run on null.
        if (this.layoutParams == null) {
            this.layoutParams = new WindowManager.LayoutParams();
        }

        this.layoutParams.alpha = 1.0F;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Fixed height of 44dp, converted to pixels for the device density.
        this.layoutParams.height = DensityUtils.dp2px(AppContexts.getAppContext(), 44.0F);
        this.layoutParams.gravity = gravity;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        this.layoutParams.packageName = this.context.getPackageName();
        this.layoutParams.windowAnimations = this.animationStyle;
        // Any exception from the device check is ignored and the vertical offset stays 0.
        int y = 0;
        try {
            if (this.isMeizuDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                y = 0;
            }
        } catch (Exception e) {
        }
        layoutParams.y = y;

        // Replaces the default animation with the app's toast style and writes it into the params.
        this.applyAnimationStyle();
    }

    /**
     * Inflates the toast layout and caches the spinner and text view, which updateView changes
     * again on each later show.
     */
    private View createView() {
        View v = LayoutInflater.from(context).inflate(R.layout.user_toast, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        textView = (TextView) v.findViewById(R.id.toast_text);
        textView.setText(content);
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setFocusableInTouchMode(false);
        updateView();


        return v;
    }


    /**
     * Example: status "loading" shows the spinner and clears the icon through the default branch,
     * while "fail" hides the spinner and puts the fail drawable on the left.
     */
    private void updateView() {
        textView.setText(content);
        if (status.equals("loading")) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        switch (status) {
            case "success":
                textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.common_sucess_toast), null, null, null);

                break;
            case "fail":

                textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.common_sucees_fail), null, null, null);

                break;
            default:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
    }


    /**
     * The first call, or the first after cancel, builds the view and the toast. Later calls reuse
     * them, so only the text, spinner and icon change, while the duration and window setup stay as
     * they were at that first build.
     */
    public void show() {
        if (this.view != null && this.toast != null) {
            updateView();
            toast.show();
        } else {
            view = createView();
            // Duration is chosen from the status only here: long for "loading", short for
            // everything else.
            if (status.equals("loading")) {
                toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            }
            initLayoutParams();
            if (landscape) {
                // NOT_FOCUSABLE | NOT_TOUCHABLE | KEEP_SCREEN_ON. Landscape adds LAYOUT_IN_SCREEN.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            } else {
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            // Gravity.TOP | FILL_HORIZONTAL, resolved for the view's layout direction.
            layoutParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, ViewCompat.getLayoutDirection(view));

            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            layoutParams.windowAnimations = animationStyle;
            toast.show();
        }


    }

    /**
     * Reuses the existing instance, so the context passed on later calls is ignored. Each call
     * overwrites duration, content and status and returns the instance for show.
     */
    public static CustomToast makeToast(Context context, String content, String status, int duration) {
        if (instance == null) {
            instance = new CustomToast(context);
        }
        instance.setDuration(duration);
        instance.setContent(content);
        instance.setStatus(status);
        return instance;
    }

    public static CustomToast getInstance() {
        return instance;
    }

    /**
     * Acts only once a toast has been built. Clearing the static instance makes the next makeToast
     * create a new object with a new Toast and view.
     */
    public void cancel() {
        if (instance != null && toast != null) {
            toast.cancel();
            instance = null;
        }
    }

    public CustomToast setContent(String content) {
        this.content = content;
        return this;
    }

    public CustomToast setDuration(int time) {
        this.duration = time;
        return this;
    }

    public CustomToast setStatus(String status) {
        this.status = status;
        return this;
    }

    private void applyAnimationStyle() {
        this.animationStyle = R.style.toast;
        this.layoutParams.windowAnimations = this.animationStyle;

    }

    // swallows exceptions thrown while the toast's internal handler processes messages
    private static class CompatHandler extends Handler {
        private Handler wrappedHandler;

        public CompatHandler(Handler wrappedHandler) {
            this.wrappedHandler = wrappedHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Calls the original handler's handleMessage directly, so its message handling
                // runs inside this try block.
                wrappedHandler.handleMessage(msg);
            } catch (Throwable throwable) {
                IKLog.error("toast error: " + throwable.getMessage());
            }

        }
    }


    /**
     * True only when the manufacturer, the device prefix and the product prefix all match.
     */
    private boolean isMeizuDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("Meizu") && Build.DEVICE.startsWith("mx") && Build.PRODUCT.startsWith("meizu_mx");
    }


}
