/*
 * An EditText that reports a back-key release to a close listener before the input method sees the
 * key.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class DialogEditText extends EditText {

    private OnEditCloseListener closeListener;

    public DialogEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEditCloseListener(OnEditCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires only on ACTION_UP, so one back press gives one callback, not two.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
        // Returning false lets the back key go on to the input method, so the keyboard still
        // closes as usual.
        return false;
    }

    interface OnEditCloseListener {
        void onClose();
    }

}
