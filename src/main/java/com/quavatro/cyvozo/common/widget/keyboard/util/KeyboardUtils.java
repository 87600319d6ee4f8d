package com.quavatro.cyvozo.common.widget.keyboard.util;

import android.content.Context;
import android.widget.EditText;

/**
 * Showing and hiding the soft keyboard for one input.
 */
public class KeyboardUtils {

    public static void hideSoftInput(EditText view, Context context) {
        com.quavatro.cyvozo.common.helper.KeyboardUtils.hideKeyboard(view, context);
    }
}
