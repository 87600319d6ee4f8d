/*
 * ViewPager that records the latest request to disallow interception. While that request is active
 * and a touch event carries more than one pointer, it lifts the request for the duration of that
 * single dispatch and then restores it. The pager can then intercept multi-finger gestures that a
 * child would otherwise keep to itself.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that temporarily re-allows interception while dispatching multi-pointer touch events.
 */

public class MultiTouchViewPager extends ViewPager {

    private boolean disallowIntercept = false;

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean dispatch = false;
        if (ev.getPointerCount() > 1 && disallowIntercept) {
            // Going through the override keeps the field in step. The call also propagates to
            // parent views, as ViewGroup does, and the later call restores both.
            requestDisallowInterceptTouchEvent(false);
            dispatch = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
        } else {
            dispatch = super.dispatchTouchEvent(ev);
        }
        return dispatch;
    }

}
