/*
 * Abstract LinearLayout base whose constructors each store the context, inflate the layout named
 * by getLayoutId into this view and then call initViews, where a subclass looks up its children.
 * Because getLayoutId and initViews run inside the superclass constructor, subclass fields are not
 * yet initialized when they run. A layout id of -1 skips inflation. The class also offers helpers
 * that force the soft keyboard up for an EditText and hide it again.
 */
package com.quavatro.cyvozo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.logger.IKLog;

public abstract class CustomBaseViewLinear extends LinearLayout {

    public LayoutInflater inflater;
    public Context context;

    public CustomBaseViewLinear(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                // With attachToRoot true, the inflated hierarchy is added under this layout, so
                // subclasses can find their views with findViewById.
                inflater.inflate(getLayoutId(), this, true);
            }
            // initViews sits inside the try, so an OutOfMemoryError it throws is logged as well.
            initViews();
        } catch (OutOfMemoryError e) {
            IKLog.debug(e.getMessage());
            // Rethrown after logging, so construction still fails.
            throw e;
        }
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (OutOfMemoryError e) {
            IKLog.debug(e.getMessage());
            throw e;
        }
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initViews();
        } catch (OutOfMemoryError e) {
            IKLog.debug(e.getMessage());
            throw e;
        }
    }

    /**
     * Finds the views once the layout is in; by default it runs initViews2, the name some
     * subclasses use.
     */
    protected void initViews() {
        initViews2();
    }

    protected void initViews2() {
    }

    protected abstract int getLayoutId();

    /**
     * Makes the field focusable even in touch mode, requests focus, then asks InputMethodManager
     * with SHOW_FORCED. It returns the manager's answer, or false if anything throws, for example
     * on a null ctx or editText.
     */
    public boolean showSoftInput2(Context ctx, EditText editText) {

        boolean hasInputed = false;
        try {

            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // 请求获得焦点
            editText.requestFocus();

            InputMethodManager inputMethodManager =
                    (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

            // 显示输入法
            hasInputed = inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasInputed;

    }

    /**
     * 隐藏键盘
     *
     * @param context
     */
    public void hideSoftInput(Activity context, android.os.IBinder windoditor) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // There are no null checks here, so a null Activity throws NullPointerException.
        imm.hideSoftInputFromWindow(windoditor, 0);
    }

    /**
     * 隐藏键盘
     *
     * @param context
     */
    public void hideSoftInput(Activity context) {
        // Uses the focused view's window token, so nothing happens when no view has focus. With
        // HIDE_NOT_ALWAYS the framework keeps up a keyboard that was shown with SHOW_FORCED, as
        // showSoftInput2 shows it.
        if (context != null) {
            try {
                View view = context.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.
                            getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
