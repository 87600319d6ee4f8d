/*
 * Pager for fragments that reports when the user swipes left while it already sits at its last
 * page. It records the touch-down point and lets InkeViewPager decide interception. It then calls
 * the OnSlideBoundaryListener when the pager can no longer scroll right and the finger has moved
 * left by more than twice the system touch slop.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;

/**
 * <p>
 * 装载fragment的viewpager,能检测viewpager手势处于右侧边缘时的滑动左滑事件
 */

public class BoundaryViewPager extends InkeViewPager {

    private float downX;
    private float downY;
    private int touchSlop;
    private OnSlideBoundaryListener slideBoundaryListener;


    public BoundaryViewPager(Context context) {
        super(context);
        initTouchSlop();
    }

    public BoundaryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    private void initTouchSlop() {
        // Doubled slop: with a scaled slop of 8px, a leftward move of more than 16px is needed, so
        // down at x=500 and current x=480 passes.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();
        // Only ACTION_DOWN resets the origin, so later events measure distance from the start of
        // the gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = currentX;
            downY = currentY;
        }
        boolean ret = super.onInterceptTouchEvent(ev);
        // Fires only when the pager intercepts, it cannot scroll further right, and the leftward
        // travel exceeds the doubled slop.
        if (ret && !ViewCompat.canScrollHorizontally(this, 1)
                && downX - currentX > touchSlop) {
            if (slideBoundaryListener != null) {
                slideBoundaryListener.onBoundaryReached();
            }
        }
        return ret;
    }


    public void setOnSlideBoundaryListener(OnSlideBoundaryListener mOnSlideBoundaryListener) {
        this.slideBoundaryListener = mOnSlideBoundaryListener;
    }

    public interface OnSlideBoundaryListener {
        void onBoundaryReached();
    }

}
