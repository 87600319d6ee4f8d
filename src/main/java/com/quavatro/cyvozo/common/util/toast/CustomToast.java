/*
 * Shows a full-width toast anchored at the top of the screen. The constructor builds a Toast and
 * reaches its internal window layout params by reflection, through the private mTN field and its
 * mParams, so width, gravity, flags and animation can be changed. Callers go through makeText,
 * then setAnimationStyle, then setColors, which inflates the view, applies colors and flags, and
 * shows the toast. Text must be set before setColors, because the view copies it only once, when
 * it is created.
 */
package com.quavatro.cyvozo.common.util.toast;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import java.lang.reflect.Field;

class CustomToast {

    private Context context;
    private Object tnObject;
    private WindowManager.LayoutParams layoutParams;
    private Toast toast;
    private View view;
    private TextView textView;
    private String text = "";
    private Field paramsField;
    private int duration = Toast.LENGTH_SHORT;
    private int animationStyle = android.R.style.Animation_Toast;

    private boolean landscape = false;

    /**
     * The application context is kept where one exists, so the toast does not hold a reference to
     * the caller's Activity.
     */
    private CustomToast(Context context) {
        Context applicationContext = context.getApplicationContext();
        if(null == applicationContext){
        	applicationContext = context;
        }
        this.context = applicationContext;
        setupToast();
    }

    private void setupToast() {
        // Orientation is read only once, at construction, and later decides which window flags
        // setColors applies.
        landscape = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        tnObject = new Object();
        toast = new Toast(context);

        try {
            // If either private field is missing, layoutParams stays null and a fresh LayoutParams
            // is created below; that object is not attached to the toast, so the settings made
            // here then have no effect on the shown window.
            Field mTNField = toast.getClass().getDeclaredField("mTN");
            mTNField.setAccessible(true);
            tnObject = mTNField.get(toast);
            paramsField = tnObject.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            layoutParams = (WindowManager.LayoutParams) paramsField.get(tnObject);
        } catch (NoSuchFieldException e) {
        	ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
        	ThrowableExtension.printStackTrace(e);
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }

        // When reflection succeeded, these writes change the toast's own window: fully opaque,
        // full width, wrapped height, at the top.
        layoutParams.alpha = 1.0f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.packageName = context.getPackageName();
        layoutParams.windowAnimations = animationStyle;

        int offset = 0;
        try {
            if (isMeizuMx() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                offset = 0;
            }
        } catch (Exception e){
        }
        layoutParams.y = offset;
    }

    /**
     * Inflated without a parent; the current text is copied once, so a later setText does not
     * change an existing view.
     */
    private View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_new, null);
        textView = (TextView) view.findViewById(com.quavatro.cyvozo.common.R.id.toast_text);
        textView.setText(text);
        textView.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setFocusableInTouchMode(false);
        return view;
    }

    public void setColors(int bgResColor, int textResColor) {
        // The view is created on the first call and reused afterwards.
        if (view == null) view = createView();
        // -1 selects the default color; any other value is treated as a color resource id.
        if (bgResColor == -1){
            view.setBackgroundColor(ResourceUtils.getResources().getColor(R.color.inke_color_1));
        } else {
            view.setBackgroundColor(ResourceUtils.getResources().getColor(bgResColor));
        }
        if (textResColor == -1){
            textView.setTextColor(ResourceUtils.getResources().getColor(R.color.inke_color_12));
        } else {
            textView.setTextColor(ResourceUtils.getResources().getColor(textResColor));
        }

        // Both orientations keep the screen on and let the window take no focus or touches;
        // landscape also lays the window out within the whole screen.
        if (landscape) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        // Gravity is resolved to absolute left/right according to the view's layout direction.
        layoutParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.TOP |
                Gravity.FILL_HORIZONTAL, ViewCompat.getLayoutDirection(view));

        if (toast != null) {
            toast.setView(view);
            // Any duration other than the two Toast constants falls back to short; for example,
            // 5000 is shown as LENGTH_SHORT.
            if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
                toast.setDuration(duration);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            // The animation style is written again just before showing, so the value set last
            // wins.
            layoutParams.windowAnimations = animationStyle;
            toast.show();
        }

    }

    /**
     * Builds and configures the toast but does not show it; showing happens in setColors.
     */
    public static CustomToast makeText(Context context, String text, int duration) {
        CustomToast customToast = new CustomToast(context);
        customToast.setDuration(duration);
        customToast.setText(text);
        return customToast;
    }

    public CustomToast setText(String text) {
        this.text = text;
        return this;
    }

    public CustomToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Writes straight into the layout params, so it takes effect on the next show.
     */
    public CustomToast setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        layoutParams.windowAnimations = this.animationStyle;
        return this;
    }

    /**
     * All three build properties must match for this to return true.
     */
    private boolean isMeizuMx(){
        return Build.MANUFACTURER.equalsIgnoreCase("Meizu") && Build.DEVICE.startsWith("mx") && Build.PRODUCT.startsWith("meizu_mx");
    }
}
