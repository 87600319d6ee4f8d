/*
 * Moves all children together by setting their translationX, while the layout itself stays in
 * place. The offset is 0 when open and minus or plus the full width when closed.
 * onInterceptTouchEvent decides when a horizontal drag starts a slide. onTouchEvent then follows
 * the finger and settles the state on release. The fields sliding, downX and downY carry the
 * gesture between the two. Listeners hear of scroll start and end for every slide, and of open or
 * close only when the state turns.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A layout whose content the user slides sideways off the screen (closed: a clear screen) and back
 * (open). Mode 1 closes by a swipe to the left, mode 2 by a swipe to the right. While closed, only
 * a swipe that starts inside the open hit rect brings the content back. A swipe over a third of
 * the width turns the state; a shorter one springs back.
 */
public class SlideClosableRelativeLayout extends RelativeLayout {

    public static final int CLOSE_TO_LEFT = 1;
    public static final int CLOSE_TO_RIGHT = 2;

    public interface OnSlidingScrollListener {
        void onScrollStart();

        void onScrollEnd();
    }

    public interface OnSlidingCloseListener {
        void onSlidingClose();
    }

    public interface OnSlidingOpenListener {
        void onSlidingOpen();
    }

    /**
     * Defaults to closing by a swipe to the right.
     */
    private int closeMode = CLOSE_TO_RIGHT;
    /**
     * Empty by default; an empty rect lets a swipe anywhere reopen the content.
     */
    private final Rect openHitRect = new Rect();
    private boolean open = true;
    private boolean sliding;
    private float downX;
    private float downY;
    /**
     * The platform's minimum distance before a move counts as a drag.
     */
    private final int touchSlop;

    private OnSlidingScrollListener scrollListener;
    private OnSlidingCloseListener closeListener;
    private OnSlidingOpenListener openListener;

    public SlideClosableRelativeLayout(Context context) {
        this(context, null);
    }

    public SlideClosableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlidingCloseMode(int mode) {
        this.closeMode = mode;
    }

    public void setSlidingOpenHitRect(int left, int top, int right, int bottom) {
        openHitRect.set(left, top, right, bottom);
    }

    public void setOnSlidingScrollListener(OnSlidingScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnSlidingCloseListener(OnSlidingCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnSlidingOpenListener(OnSlidingOpenListener listener) {
        this.openListener = listener;
    }

    /**
     * Puts the content in place (open) or off the screen (closed), without telling the listeners.
     */
    public void setInitSlidingOpenState(boolean open) {
        this.open = open;
        setContentOffset(open ? 0 : closedOffset());
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // During a slide the offset follows the finger, so it is left alone. Otherwise the resting
        // offset is recomputed for the new width.
        if (!sliding) {
            setContentOffset(open ? 0 : closedOffset());
        }
    }

    private int closedOffset() {
        // Example: on a 1080 px wide layout, mode 1 puts closed content at -1080 and mode 2 at
        // +1080.
        return closeMode == CLOSE_TO_LEFT ? -getWidth() : getWidth();
    }

    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child gets the same offset, so the children keep their places relative to each
            // other.
            child.setTranslationX(offset);
        }
    }

    /** Whether a move of dx goes the way that turns the current state. */
    private boolean towardsChange(float dx) {
        // Example in mode 2: while open, dx = 50 is true because it closes. While closed, the same
        // dx is false, since only a swipe to the left reopens.
        boolean closing = closeMode == CLOSE_TO_LEFT ? dx < 0 : dx > 0;
        return open ? closing : !closing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A new gesture always starts unclaimed.
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Claims the gesture only when the drag passes the slop, is more horizontal than
                // vertical and heads toward the other state. The hit rect is tested against the
                // down point, and only while closed.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && towardsChange(dx)
                        && (open || openHitRect.isEmpty() || openHitRect.contains((int) downX, (int) downY))) {
                    sliding = true;
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                    // Returning true takes the rest of the gesture from the children; its later
                    // events come to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Moves that arrive without a claim, e.g. when no child took the down, go through the same
        // start test.
        if (!sliding && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onInterceptTouchEvent(ev);
        }
        if (!sliding) {
            boolean handled = super.onTouchEvent(ev);
            // While closed, a down inside the hit rect (or anywhere, if it is empty) is accepted,
            // so later moves reach this view and can start a slide.
            return handled || (!open && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                    && (openHitRect.isEmpty() || openHitRect.contains((int) downX, (int) downY)));
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the resting place of the current state.
                float base = open ? 0 : closedOffset();
                // A move back past the start point is ignored, and the content stays where it last
                // was.
                if (towardsChange(dx)) {
                    setContentOffset(base + dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                // Cancel always springs back. Up turns the state only when it heads toward a
                // change and passes a third of the width, e.g. over 360 px on a 1080 px layout.
                boolean turn = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && towardsChange(dx) && Math.abs(dx) > getWidth() / 3f;
                if (turn) {
                    open = !open;
                }
                // The state flips before the offset is set, so the content jumps straight to its
                // new resting place without animation.
                setContentOffset(open ? 0 : closedOffset());
                if (turn) {
                    if (open && openListener != null) {
                        openListener.onSlidingOpen();
                    } else if (!open && closeListener != null) {
                        closeListener.onSlidingClose();
                    }
                }
                // Sent after any open or close call, for turns and spring-backs alike.
                if (scrollListener != null) {
                    scrollListener.onScrollEnd();
                }
                return true;
            default:
                return true;
        }
    }
}
