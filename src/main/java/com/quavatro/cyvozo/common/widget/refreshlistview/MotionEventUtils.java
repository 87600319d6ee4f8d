package com.quavatro.cyvozo.common.widget.refreshlistview;

import android.view.MotionEvent;

public class MotionEventUtils {

    /** The index of the pointer that a pointer-down or pointer-up event is about. */
    public static int getActivePointerIndex(MotionEvent ev) {
        return (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
