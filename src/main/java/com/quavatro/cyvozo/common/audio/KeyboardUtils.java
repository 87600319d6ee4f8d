/*
 * Static helpers that hide or show the soft keyboard through the system InputMethodManager.
 * hideSoftInput and showSoftInput4 catch and print any exception, while hideSoftInputFromView only
 * guards against a missing service.
 */
package com.quavatro.cyvozo.common.audio;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类
 *
 */
public class KeyboardUtils {
    public static void hideSoftInput(Activity activity, IBinder token) {
        try {
            InputMethodManager athleteMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            athleteMethodManager.hideSoftInputFromWindow(token, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏软件盘
     *
     */
    public static void hideSoftInputFromView(EditText edit, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * 显示软件盘
     */
    public static boolean showSoftInput4(Context context, EditText view) {
        boolean result = false;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view is made focusable and given focus before the request, because
            // InputMethodManager shows the keyboard for the focused view.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly. The result is
            // false on an exception or when the request is rejected.
            result = imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The same as showSoftInput4.
     */
    public static boolean showSoftInput(Context context, EditText view) {
        return showSoftInput4(context, view);
    }
}
