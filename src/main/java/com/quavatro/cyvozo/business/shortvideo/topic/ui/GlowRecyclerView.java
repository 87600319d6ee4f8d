/*
 * A RecyclerView that decides, for each touch gesture, whether its parent may intercept the
 * touches, so that a horizontal swipe the list can still scroll stays with the list while other
 * gestures go up to the parent. dispatchTouchEvent measures each move against the down point
 * stored in downX and downY and calls requestDisallowIntercept, which sends the flag to the parent
 * and passes the same value to an optional listener. dispatchNestedScroll still forwards nested
 * scroll data but always reports false to its caller.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class GlowRecyclerView extends RecyclerView {


    public GlowRecyclerView(Context context) {
        super(context);
    }


    public GlowRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GlowRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns false even when super dispatched the nested scroll, so callers treat the nested
     * scroll as not dispatched.
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        return false;
    }

    /**
     * Position of the last ACTION_DOWN, the origin for the direction test on each later move.
     */
    private float downX;
    private float downY;
    /**
     * Set on ACTION_DOWN; moves are only evaluated while it is true.
     */
    private boolean isSwiping = false;

    public interface OnRequestDisallowInterceptListener {
        void onDisallowIntercept(GlowRecyclerView v, boolean disallow);
    }

    private OnRequestDisallowInterceptListener disallowListener;

    public void setOnRequestDisallowInterceptTouchEventListener(OnRequestDisallowInterceptListener listener) {
        this.disallowListener = listener;
    }

    /**
     * The listener receives every flag sent here, even when the view has no parent.
     */
    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
        if (disallowListener != null) {
            disallowListener.onDisallowIntercept(this, disallow);
        }
    }


    /**
     * Each outcome below still passes the event to super, so the list scrolls normally and only
     * the parent's right to intercept changes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float moveX, moveY;
        boolean res = false;
        try {
            // With no parent there is no interception to control, so the event goes straight to
            // super.
            if (getParent() == null) {
                res = super.dispatchTouchEvent(ev);
                return res;
            }
            // With a missing or empty adapter there is nothing to scroll, so the parent is always
            // allowed to intercept.
            if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
                requestDisallowIntercept(false);
                res = super.dispatchTouchEvent(ev);
                return res;
            }
            moveX = ev.getX();
            moveY = ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestDisallowIntercept(true);
                    isSwiping = true;
                    downX = moveX;
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isSwiping) {
                        // Example: a down at x=100 and a move to x=40 give distanceX=-60 and
                        // offsetX=60; if offsetY is 20 the move counts as horizontal, and
                        // canScrollHorizontally(60) checks whether content remains toward the end.
                        int distanceX = (int) (moveX - downX);
                        int offsetX = (int) Math.abs(moveX - downX);
                        int offsetY = (int) Math.abs(moveY - downY);
                        boolean isHorizontalScroll = offsetX >= offsetY;
                        // keep the parent from intercepting only while a horizontal swipe can still scroll this list
                        if (!isHorizontalScroll || !this.canScrollHorizontally(-distanceX)) {
                            requestDisallowIntercept(false);
                        } else {
                            requestDisallowIntercept(true);
                        }
                    }
                    break;
                // Cancel and up end the gesture and give interception back to the parent.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    requestDisallowIntercept(false);
                    break;
                default:
                    break;
            }
            res = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // An exception is printed, and the event is reported as unhandled because res is still
            // false.
            ThrowableExtension.printStackTrace(e);
        }
        return res;
    }
}
