/*
 * Wraps a multi-touch view pager so outside code can watch raw touch events. dispatchTouchEvent
 * reports down and up events to one listener and move events to another, then passes every event
 * to the parent unchanged.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends MultiTouchViewPager {

    private OnTouchListener touchListener;
    private OnTouchMoveListener moveListener;

    public TouchViewPager(Context context) {
        super(context);
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared unmasked, so pointer-down, pointer-up and cancel events fall to
        // default and reach no listener.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null)
                    touchListener.onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveListener != null) {
                    moveListener.onTouchMove(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null)
                    touchListener.onTouchUp(ev);
                break;
            default:
                break;

        }
        // The parent's return value is passed through, so listeners only observe events and cannot
        // consume them.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnTouchListener {
        public void onTouchDown(MotionEvent event);

        public void onTouchUp(MotionEvent event);
    }

    public interface OnTouchMoveListener {

        public void onTouchMove(MotionEvent event);
    }

    /**
     * Only one listener of each kind is held; setting a new one replaces the old, and null stops
     * the reports.
     */
    public void setOnViewPagerTouchEventListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnViewPagerTouchMoveEventListener(OnTouchMoveListener listener){
        this.moveListener = listener;
    }
}
