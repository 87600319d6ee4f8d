/*
 * Forwards each size change that the framework reports for this layout to one optional listener,
 * after RelativeLayout has handled it.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A layout that tells a listener when its size changes (the input dialogs watch the keyboard with it). */
public class SizeChangeRelativeLayout extends RelativeLayout {

    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Only one listener is held: a later set replaces it, and null stops the calls.
     */
    private OnSizeChangeListener listener;

    public SizeChangeRelativeLayout(Context context) {
        super(context);
    }

    public SizeChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The super call runs first, so RelativeLayout finishes its own handling before the
        // listener hears the new and old sizes.
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
