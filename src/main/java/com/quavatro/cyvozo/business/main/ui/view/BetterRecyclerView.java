/*
 * Records where a touch starts and on each move decides again whether the parent may intercept,
 * then hands the event to normal list handling. A mostly sideways move keeps the gesture in this
 * list, and a mostly vertical one lets the parent take it to scroll or refresh.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A horizontal list inside a vertical one: while the finger moves more sideways than up or down,
 * the parents are asked not to take the gesture.
 */
public class BetterRecyclerView extends RecyclerView {
    private float downX;
    private float downY;

    public BetterRecyclerView(Context context) {
        super(context);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Interception is blocked from the start, so the parent cannot take the gesture
                // before the first move is judged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Distances are measured from the down point, not the last move, and a tie counts
                // as sideways: dx 10 and dy 10 keep the gesture, while dx 5 and dy 12 hand it
                // back.
                getParent().requestDisallowInterceptTouchEvent(dx >= dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The block is lifted when the gesture ends, so the next one starts fresh.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
