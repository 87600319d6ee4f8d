/*
 * Abstract RelativeLayout base that inflates the layout named by getLayoutId into itself and then
 * calls initViews, which by default delegates to initViews2, so subclasses can bind their
 * children; it also carries keyboard show and hide helpers. The one-argument constructor forwards
 * with null attrs, so both paths share the inflate-then-init order. getLayoutId runs before
 * subclass fields are initialized, and -1 skips inflation.
 */
package com.quavatro.cyvozo.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.logger.IKLog;

public abstract class CustomBaseViewRelative extends RelativeLayout {

    public LayoutInflater inflater;

    public CustomBaseViewRelative(Context context) {
        this(context, null);
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
        } catch (OutOfMemoryError e) {
            IKLog.debug(e.getMessage());
            // Only the message is logged; the error still propagates and construction fails.
            throw e;
        }
        // This runs only when inflation did not fail with OutOfMemoryError.
        initViews();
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
     * Focuses the field and requests the keyboard with SHOW_FORCED. It returns true only when
     * InputMethodManager accepts, and false when it refuses or anything throws, such as on a null
     * ctx or editText.
     */
    public boolean showSoftInput3(Context ctx, EditText editText) {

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
    public void hideSoftInput(Activity context) {
        // Does nothing for a null Activity or when no view has focus; HIDE_NOT_ALWAYS leaves up a
        // keyboard that was shown with SHOW_FORCED.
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
