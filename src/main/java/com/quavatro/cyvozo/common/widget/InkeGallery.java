/*
 * Turns a Gallery into an auto-advancing banner. A periodic task started by startAutoScroll calls
 * autoScroll, which, unless the gallery is locked, single-item, touched or scrolled off screen,
 * queues a message on a shared static Handler; 200 ms later that message simulates a D-pad right
 * press, moving one item. A touch pauses the stepping and lifting the finger resumes it, flings
 * become single key steps, and dispatchTouchEvent decides on each move whether parents may
 * intercept. Only stopAutoScroll, which release also calls, ends the timer.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class InkeGallery extends Gallery {
    /**
     * handler used to scroll the banner to the next item
     */
    private static Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This is the gallery that queued the step. One static Handler, bound to the Looper of
            // the thread that first initializes this class, serves every instance.
            InkeGallery imagePager = (InkeGallery) msg.obj;
            // This advances one item.
            imagePager.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    };
    /**
     * Told about each allow or disallow request, after the parent has been told.
     */
    private DisallowInterceptListener disallowListener;
    private Subscription autoScrollSubscription;
    /**
     * Set by pauseAutoScroll on ACTION_DOWN and cleared by startAutoScroll; the timer task reads
     * it to skip ticks.
     */
    private boolean userTouching = false;
    /**
     * Forces one Gallery layout pass after setAdapter even when the bounds have not changed.
     */
    private boolean needsLayout = true;
    private boolean swipeTracking = true;
    /**
     * When true, autoScroll queues nothing, though the timer keeps ticking.
     */
    public boolean autoScrollLocked = false;
    /** One item only: it neither scrolls by itself nor turns on a fling. */
    public boolean singleItem = false;
    /**
     * Coordinates of the previous event, updated after every event, so move distances are measured
     * per event rather than from ACTION_DOWN.
     */
    private float lastX, lastY;

    public InkeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
        setAlwaysDrawnWithCacheEnabled(false);
        setFadingEdgeLength(0);
        setHorizontalFadingEdgeEnabled(false);
        setStaticTransformationsEnabled(false);
        setSoundEffectsEnabled(false);
    }

    /**
     * Listener used to dispatch disallow intercept touch state change.
     */
    public static interface DisallowInterceptListener {
        void onDisallowInterceptChanged(InkeGallery v, boolean disallowIntercept);
    }

    public void setOnRequestDisallowInterceptTouchEventListener(DisallowInterceptListener listener) {
        this.disallowListener = listener;
    }

    /**
     * Asks the direct parent to stop or resume intercepting touches, then reports the same choice
     * to the listener if one is set.
     */
    private void requestParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }

        if (disallowListener != null) {
            disallowListener.onDisallowInterceptChanged(this, disallowIntercept);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean disallowIntercept = false;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The parent is blocked at the start of each gesture so that the gallery sees the
                // whole press.
                requestParentDisallowIntercept(true);
                swipeTracking = true;
                lastX = x;
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                requestParentDisallowIntercept(false);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (swipeTracking) {
                    // Example: a move from (100, 200) to (110, 204) gives xDiff 10 and yDiff 4, so
                    // it counts as horizontal. At scroll position 0, a rightward move of more than
                    // 5 px lets the parent take the gesture, any other horizontal move keeps it,
                    // and a mostly vertical move always hands it to the parent.
                    int xDiff = (int) Math.abs(x - lastX);
                    int yDiff = (int) Math.abs(y - lastY);

                    if (xDiff >= yDiff) {
                        // 起始就大于0 翻左边
                        if (getScrollX() <= 0 && x - lastX > 5) {
                            disallowIntercept = false;
                        } else {
                            disallowIntercept = true;
                        }
                    } else {
                        disallowIntercept = false;
                    }

                    requestParentDisallowIntercept(disallowIntercept);
                }
                break;
            }
        }
        lastX = x;
        lastY = y;
        return super.dispatchTouchEvent(ev);

    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        return false;
    }

    public void autoScroll() {
        if (autoScrollLocked || singleItem) {
            return;
        }
        // Example at density 3: if the gallery's bottom, measured from its nearest ListView
        // ancestor, is at 15 px or less, the gallery has scrolled off the top and no step is
        // queued.
        int top = getRelativeTop();
        int bottom = top + getMeasuredHeight();
        if (bottom <= 5 * getResources().getDisplayMetrics().density) {// 屏幕外屏蔽
            return;
        }
        // Removing by what 0 and this gallery drops only this instance's pending step, so steps
        // never pile up.
        autoScrollHandler.removeMessages(0, this);
        Message msg = autoScrollHandler.obtainMessage(0, this);
        autoScrollHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * Adds up getTop of this view and of each ancestor below the first ListView, or up to the root
     * if there is none. For example, top 40 inside a header whose top is -120 gives -80.
     */
    int getRelativeTop() {
        int top = 0;
        View v = this;
        while (true) {
            if (v instanceof ListView) {
                break;
            }
            if (v == null) {
                top = 0 - getMeasuredHeight();
                break;
            }
            top += v.getTop();
            if (!(v.getParent() instanceof View)) {
                break;
            }
            v = (View) v.getParent();
        }
        return top;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down pauses auto scrolling; up, cancel and any other non-move action restart it, which
        // creates a timer only if none exists.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                // Pause auto scrolling in any interaction with touch save.
                this.pauseAutoScroll();
                break;
            // User interaction is over; let auto scrolling continue
            default:
                this.startAutoScroll();
                break;
        }
        boolean handled;
        try {
            handled = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
        // Each fling moves exactly one item. A rightward finger motion sends DPAD_LEFT, and
        // anything else, including null events, sends DPAD_RIGHT. A single-item gallery swallows
        // the fling, and skipping super.onFling suppresses free scrolling.
        autoScrollHandler.removeMessages(0, this);
        if (singleItem) {
            return true;
        }
        int direction = isRightFling(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(direction, null);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // An IllegalArgumentException from Gallery is printed, and the key always reports as
            // handled, whatever super returned.
            super.onKeyDown(keyCode, event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean isRightFling(android.view.MotionEvent e1, android.view.MotionEvent e2) {
        return ((e2 != null) && (e1 != null) && (e2.getX() > e1.getX()));
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        needsLayout = true;
        super.setAdapter(adapter);
        // A null adapter throws here after super has run; an empty one leaves any existing timer
        // as it is.
        if (adapter.getCount() > 0) {
            startAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Gallery's layout runs only when the bounds change or a new adapter was set.
        if (changed || needsLayout) {
            needsLayout = false;
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * Start the auto-scrolling animation for this Gallery
     */
    public void startAutoScroll() {
        userTouching = false;
        // The null check keeps repeated calls to one subscription. The task, scheduled with 5000
        // ms delay and period values, only calls autoScroll, which hands the actual step to the
        // shared Handler.
        if (autoScrollSubscription == null) {
            autoScrollSubscription = RxExecutors.Computation.schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    if (!userTouching) {
                        InkeGallery.this.autoScroll();
                    }
                }
            }, 5 * 1000, 5 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Pause the auto-scrolling while the user touches the gallery
     */
    public void pauseAutoScroll() {
        // The timer keeps running; its ticks are skipped until startAutoScroll clears the flag.
        userTouching = true;
    }

    /**
     * Ends the auto-scrolling timer and drops the step it may have queued.
     */
    public void stopAutoScroll() {
        if (autoScrollSubscription != null) {
            // Unsubscribing ends the periodic task, and removing messages drops a step it had
            // already queued.
            autoScrollSubscription.unsubscribe();
            autoScrollSubscription = null;
        }
        autoScrollHandler.removeMessages(0, this);
    }

    /**
     * The gallery goes away: no timer, no queued step, no listener left.
     */
    public void release() {
        stopAutoScroll();
        disallowListener = null;
    }
}
