/*
 * A SwipeRefreshLayout that gives up a gesture once it becomes mainly horizontal, so horizontally
 * scrolling content inside it keeps the touch while vertical pulls still reach the refresh logic.
 * onInterceptTouchEvent tracks the down point and a per-gesture horizontal flag, and
 * disallow-intercept requests are sent on to the parent.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float downX;
    private float downY;
    /**
     * Set once a gesture is judged horizontal; stays true until the next down, up or cancel.
     */
    private boolean horizontalDrag;
    private final int touchSlop;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalDrag) {
                    return false;
                }
                final float mx = ev.getX();
                final float my = ev.getY();
                final float dx = Math.abs(mx - downX);
                final float dy = Math.abs(my - downY);
                // Example: with a touch slop of 8 px, a move of dx 20, dy 5 turns the gesture
                // horizontal, while dx 20, dy 25 is left to the refresh layout.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // The request goes to the parent instead of this layout, so while attached a child's
        // request does not set this layout's own disallow state.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(b);
        } else {
            super.requestDisallowInterceptTouchEvent(b);
        }
    }
}
