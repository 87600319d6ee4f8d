/*
 * A FrameLayout that never intercepts its children's touches. Unless setunTouch(true) has been
 * called, it consumes every touch that reaches its own onTouchEvent, so the touch does not fall
 * through to views behind it. The addView, getChildAt, getChildCount and dispatchTouchEvent
 * overrides only delegate to FrameLayout.
 */
package com.quavatro.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class InkeFramelayout extends FrameLayout {


    private static final String TAG = InkeFramelayout.class.getSimpleName();
    private int mCountB;
    private int mCountC;
    private int mCountD;
    private Context mContext;
    private Boolean mUntouch;

    public InkeFramelayout(Context context) {
        super(context);
        mCountB = 0;
        mCountC = 0;
        mCountD = 0;
        mUntouch = false;

        mContext = context;
    }

    public InkeFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCountB = 0;
        mCountC = 0;
        mCountD = 0;
        mUntouch=false;
        mContext = context;
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets each gesture reach child views first; this layout only handles
        // events that no child consumes.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here hands the gesture to whatever lies behind, and no later MOVE or UP
        // of that gesture comes back. Passing null to setunTouch makes this unboxing throw a
        // NullPointerException on the next touch.
        if (mUntouch) {
            return false;
        } else {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                }
                break;

                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;

            }

            // Returning true for ACTION_DOWN is what keeps the following MOVE and UP events
            // arriving at this view.
            return true;
        }
    }

    public void setunTouch(Boolean b) {
        mUntouch = b;
    }
}
