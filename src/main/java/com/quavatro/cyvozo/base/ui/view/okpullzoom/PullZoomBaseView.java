/*
 * Decides from touch events when a drag on this vertical layout stops going to its content view
 * and becomes a pull, and reports the pull distance to the subclass. onInterceptTouchEvent watches
 * moves while isReadyToPull holds, and sets beingDragged once the finger travels more than the
 * touch slop in the pull direction. From then on onTouchEvent turns each move into a clamped
 * distance for onPullScroll, and calls onPullRelease on lift or cancel. beingDragged,
 * initialMotionY and lastMotionY are the state the two handlers share.
 */
package com.quavatro.cyvozo.base.ui.view.okpullzoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A frame around a scrolling content view that, when the content cannot scroll further, turns a
 * drag into a pull: subclasses get the pulled distance (at half the finger's travel) in
 * {@link #onPullScroll(float)} to zoom their {@link #zoomView}, and {@link #onPullRelease()} when
 * the finger lifts. Mode 0 pulls down at the top, mode 1 pulls up at the bottom.
 */
public abstract class PullZoomBaseView extends LinearLayout {

    /**
     * Divides finger travel, so 200 px of drag becomes a 100 px pull.
     */
    private static final float FRICTION = 2.0f;

    protected int mode;

    protected View contentView;

    protected View zoomView;

    protected View headerContainer;

    private final int touchSlop;

    private boolean beingDragged;

    private float initialMotionY;

    private float lastMotionY;

    public PullZoomBaseView(Context context) {
        this(context, null);
    }

    public PullZoomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // getZoomMode and createContentView run inside this constructor, before a subclass's own
        // field initializers, so they must not depend on subclass fields.
        mode = getZoomMode();
        contentView = createContentView(context, attrs);
        if (contentView != null) {
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    protected abstract View createContentView(Context context, AttributeSet attrs);

    /**
     * 0 pulls at the top, 1 at the bottom.
     */
    protected abstract int getZoomMode();

    protected abstract boolean isReadyToPull();

    protected abstract void onPullScroll(float scrollValue);

    protected abstract void onPullRelease();

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public View getZoomView() {
        return zoomView;
    }

    public void setHeaderContainer(View headerContainer) {
        this.headerContainer = headerContainer;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Lift or cancel ends any drag and leaves the event to the child.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        // Once dragging, every later event of the gesture is taken without checking readiness
        // again.
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyToPull()) {
                    // The down point stays in initialMotionY for the whole gesture; the pull
                    // distance is measured from it, not from where the slop was crossed.
                    initialMotionY = lastMotionY = event.getY();
                    beingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyToPull()) {
                    float y = event.getY();
                    float diff = y - lastMotionY;
                    // mode 0 takes a downward drag, mode 1 an upward one
                    boolean pulling = mode == 0 ? diff > 0 : diff < 0;
                    // Direction and slop must both hold. A move the wrong way leaves lastMotionY
                    // at the down point, so the slop is judged from the down point until a pull
                    // starts.
                    if (Math.abs(diff) > touchSlop && pulling) {
                        lastMotionY = y;
                        beingDragged = true;
                    }
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyToPull()) {
                    initialMotionY = lastMotionY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastMotionY = event.getY();
                    // In mode 0, a down at y=100 and a finger at y=300 give (300-100)/2 = 100;
                    // moving back above 100 gives a negative value, clamped to 0. Mode 1 keeps
                    // only values at or below 0.
                    float distance = (lastMotionY - initialMotionY) / FRICTION;
                    if (mode == 0) {
                        distance = Math.max(0, distance);
                    } else {
                        distance = Math.min(0, distance);
                    }
                    onPullScroll(distance);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    onPullRelease();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
