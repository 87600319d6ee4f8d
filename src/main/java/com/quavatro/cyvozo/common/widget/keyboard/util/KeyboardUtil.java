package com.quavatro.cyvozo.common.widget.keyboard.util;

import android.content.Context;
import android.widget.EditText;

/**
 * Showing the soft keyboard for one input.
 */
public class KeyboardUtil {

    public static boolean showSoftInput(EditText view, Context context) {
        return com.quavatro.cyvozo.common.helper.KeyboardUtils.showKeyboard(context, view);
    }
}
