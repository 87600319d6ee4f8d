/*
 * Consumes every touch on this layout, hides the soft keyboard for the EditText at child index 2,
 * and records whether that field holds text in the public hasText flag.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.common.helper.KeyboardUtils;

public class CoverTitleContainer extends RelativeLayout {

    public boolean hasText;

    public CoverTitleContainer(Context context) {
        super(context);
    }

    public CoverTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getChildAt returns null when index 2 does not exist, and null fails instanceof, so
        // layouts with fewer than three children do nothing.
        if (getChildCount() > 0 && getChildAt(2) instanceof EditText) {
            EditText editText = (EditText) getChildAt(2);
            if (editText != null) {
                KeyboardUtils.hideKeyboard(editText, getContext());
                if (!TextUtils.isEmpty(editText.getText())) {
                    hasText = true;
                } else {
                    hasText = false;
                }
            }
        }
        // Returning true claims the whole gesture, so this logic runs for down, move and up events
        // alike.
        return true;
    }

}
