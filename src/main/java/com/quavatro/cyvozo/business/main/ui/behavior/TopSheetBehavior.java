/*
 * Places one child of a CoordinatorLayout by its top offset: 0 when expanded, peekHeight minus the
 * sheet height when collapsed, and minus the sheet height when hidden. onLayoutChild lets the
 * parent lay the child out, records the child and its height, snaps it to the offset of the
 * current state and creates the drag helper, so touches are ignored until the first layout. Drags
 * run through dragCallback, which clamps the sheet vertically, picks a target state on release and
 * settles there frame by frame through SettleRunnable. The callback hears of a state only when it
 * actually changes.
 */
package com.quavatro.cyvozo.business.main.ui.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sheet pinned to the top of a CoordinatorLayout. It shows peekHeight of its bottom part,
 * and when hideable, dragging it up far enough (or flinging it up) hides it.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * The values reported to TopSheetCallback; a new behavior starts out collapsed.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    /** An upward fling faster than this (px/s) hides a hideable sheet. */
    private static final float HIDE_VELOCITY = 1000f;

    /**
     * Told when the sheet's state changes and while it moves.
     */
    public abstract static class TopSheetCallback {
        /**
         * Called once for each real change, through setStateInternal.
         */
        public abstract void onStateChanged(@NonNull View topSheet, int newState);

        /**
         * slideOffset is the distance from the collapsed top in units of the sheet height: with
         * height 300 and peek 100, expanded gives 200 / 300 and hidden gives -100 / 300.
         */
        public abstract void onSlide(@NonNull View topSheet, float slideOffset);
    }

    private int peekHeight;
    private boolean hideable;
    private int state = STATE_COLLAPSED;
    private ViewDragHelper dragHelper;
    private TopSheetCallback callback;
    private View sheet;
    private int sheetHeight;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
        if (!(lp.getBehavior() instanceof TopSheetBehavior)) {
            lp.setBehavior(new TopSheetBehavior<V>());
        }
        return (TopSheetBehavior<V>) lp.getBehavior();
    }

    public void setPeekHeight(int peekHeight) {
        // Negative heights become 0. A laid-out collapsed sheet moves at once by the gap between
        // its current top and the new collapsed top.
        this.peekHeight = Math.max(0, peekHeight);
        if (sheet != null && state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(sheet, collapsedTop() - sheet.getTop());
        }
    }

    public int getPeekHeight() {
        return peekHeight;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    private int collapsedTop() {
        // Capped at 0 so that a peek taller than the sheet shows it whole: sheet 300 with peek 100
        // gives -200, and peek 400 gives 0.
        return Math.min(0, peekHeight - sheetHeight);
    }

    private int hiddenTop() {
        return -sheetHeight;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The parent lays the child out first, so its height and normal top are known before the
        // offset is applied.
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        sheetHeight = child.getHeight();
        int top;
        if (state == STATE_EXPANDED) {
            top = 0;
        } else if (state == STATE_HIDDEN) {
            top = hiddenTop();
        } else {
            top = collapsedTop();
        }
        // Offsetting by the difference puts the sheet back at its state's position after every
        // layout pass.
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // There is no helper before the first layout, and a child that is not shown takes no
        // touches.
        return dragHelper != null && child.isShown() && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (dragHelper == null || !child.isShown()) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Every event is consumed once it is processed, so the gesture stays with the sheet.
        return true;
    }

    private void setStateInternal(int newState) {
        // A repeated state is not reported again.
        if (state == newState) {
            return;
        }
        state = newState;
        if (sheet != null && callback != null) {
            callback.onStateChanged(sheet, newState);
        }
    }

    private void settle(View child, int targetState) {
        int top = targetState == STATE_HIDDEN ? hiddenTop() : targetState == STATE_EXPANDED ? 0 : collapsedTop();
        // settleCapturedViewAt returns true while the view still has to move; the state is then
        // SETTLING until SettleRunnable finishes. Otherwise the sheet is already at the target and
        // the state is set at once.
        if (dragHelper.settleCapturedViewAt(child.getLeft(), top)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
        } else {
            setStateInternal(targetState);
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the child recorded at the last layout can be dragged.
            return child == sheet;
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            // Only the start of a drag is mirrored here; the end state comes from settle.
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (callback != null && sheetHeight > 0) {
                callback.onSlide(changedView, (float) (top - collapsedTop()) / sheetHeight);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            int target;
            // Hiding is checked first: with sheet 300 and peek 100, collapsed is -200 and hidden
            // is -300, so a top above -250 or an upward fling faster than 1000 px/s hides.
            // Otherwise a top greater than -100 expands, and anything else collapses.
            if (hideable && (yvel < -HIDE_VELOCITY || top < (collapsedTop() + hiddenTop()) / 2)) {
                target = STATE_HIDDEN;
            } else if (top > collapsedTop() / 2) {
                target = STATE_EXPANDED;
            } else {
                target = STATE_COLLAPSED;
            }
            settle(releasedChild, target);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // The top never goes past 0 and never above the hidden limit, or above the collapsed
            // limit when the sheet is not hideable.
            int min = hideable ? hiddenTop() : collapsedTop();
            return Math.max(min, Math.min(top, 0));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Returning the current left keeps the sheet from moving sideways.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A non-zero range lets the helper treat vertical moves as drags.
            return sheetHeight;
        }
    };

    private class SettleRunnable implements Runnable {
        private final View view;
        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // continueSettling(true) advances the animation one step, and this runnable reposts
            // itself each frame until the animation ends.
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setStateInternal(targetState);
            }
        }
    }
}
