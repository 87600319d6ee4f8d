/*
 * Wraps an activity's content view and moves it with a ViewDragHelper, drawing a dimming scrim
 * over the area it uncovers. attachToActivity must run first: it moves the decor's first child
 * into this layout, and until then nothing is captured or placed. During a drag the helper's
 * callback records the content's offset, turns it into a fraction of the content's width or
 * height, and passes that to both listener lists; onLayout reuses the offset so the content stays
 * put across relayouts. Reaching 1 finishes the activity, whether by a drag, a settle or
 * scrollToFinishActivity.
 */
package com.quavatro.cyvozo.common.widget.swipelayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content and lets the user drag it away, from the left edge (or, with
 * setSwipeOrientation(1), downwards); a drag past the threshold (or a fling) closes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

    /**
     * All three edges; with swipeFromEdge on, tryCaptureView still captures only when the left
     * edge is among those touched.
     */
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM;

    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;

    public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;

    public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    private static final float DEFAULT_SCROLL_THRESHOLD = 0.3f;

    private static final int FULL_ALPHA = 255;

    /**
     * Black at alpha 0x99 (153 of 255), faded further by scrimOpacity.
     */
    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;

    /** setSwipeOrientation: the page is dragged to the right. */
    public static final int ORIENTATION_HORIZONTAL = 0;

    /** setSwipeOrientation: the page is dragged down. */
    public static final int ORIENTATION_VERTICAL = 1;

    /**
     * Called while the content is dragged and when it settles.
     */
    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();

        void onScrollPercentChanged(float scrollPercent);
    }

    /**
     * Called while the content is dragged, and once the page has been swiped away.
     */
    public interface SwipeBackListener {
        void onScroll(float scrollPercent);

        void onSwipeClosed();

        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);
    }

    private ViewDragHelper dragHelper;

    private final List<SwipeListener> swipeListeners = new ArrayList<>();

    private final List<SwipeBackListener> swipeBackListeners = new ArrayList<>();

    private Activity activity;

    private View contentView;

    private boolean enable = true;

    private int edgeFlag;

    /**
     * The edge of the current drag, set in tryCaptureView and by scrollToFinishActivity; only its
     * left bit decides capture.
     */
    private int trackingEdge;

    private float scrollThreshold = DEFAULT_SCROLL_THRESHOLD;

    /**
     * 0 at rest, 1 or more once the content has slid off.
     */
    private float scrollPercent;

    private float scrimOpacity;

    /**
     * Together with contentTop, the last offset from the drag callback, reapplied by onLayout so a
     * relayout mid-drag does not snap the content back.
     */
    private int contentLeft;

    private int contentTop;

    private int orientation = ORIENTATION_HORIZONTAL;

    /** When false a drag may start anywhere on the page, not only at the tracked edge. */
    private boolean swipeFromEdge = true;

    /**
     * True only while onLayout runs, so the child's layout call does not start another layout
     * request.
     */
    private boolean inLayout;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Left edge by default; this also stores edgeFlag for a later setSwipeSensitivity.
        setEdgeTrackingEnabled(EDGE_LEFT);
        final float density = getResources().getDisplayMetrics().density;
        // Flings slower than 400dp/s reach onViewReleased as zero velocity and fall back to the
        // threshold test.
        dragHelper.setMinVelocity(400 * density);
    }

    /**
     * How readily a drag starts: above 1 a shorter move starts it, below 1 a longer one.
     */
    public void setSwipeSensitivity(float sensitivity) {
        // A new helper replaces the old one, so edge flags and the minimum velocity are set again;
        // an edge size from setEdgeSize stays with the old helper, so setEdgeSize must be called
        // after this.
        dragHelper = ViewDragHelper.create(this, sensitivity, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeFlag);
        dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    public void setSwipeFromEdge(boolean swipeFromEdge) {
        this.swipeFromEdge = swipeFromEdge;
    }

    /**
     * ORIENTATION_HORIZONTAL (0) drags the page to the right, ORIENTATION_VERTICAL (1) down.
     */
    public void setSwipeOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlag = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /**
     * Width of the band at the edge where a drag can start.
     */
    public void setEdgeSize(int size) {
        try {
            // ViewDragHelper has no setter for this band; if the private field is missing or
            // inaccessible, the stack trace is printed and the default size stays.
            java.lang.reflect.Field field = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            field.setAccessible(true);
            field.setInt(dragHelper, size);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setScrollThresHold(float threshold) {
        // Both ends are excluded: 0 and 1.0 throw, 0.5 is kept.
        if (threshold >= 1.0f || threshold <= 0) {
            throw new IllegalArgumentException("Threshold value should be between 0 and 1.0");
        }
        scrollThreshold = threshold;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        swipeListeners.remove(listener);
    }

    /**
     * Duplicates are kept in the list, and each copy is called.
     */
    public void addSwipeListener(SwipeBackListener listener) {
        swipeBackListeners.add(listener);
    }

    public void removeSwipeListener(SwipeBackListener listener) {
        swipeBackListeners.remove(listener);
    }

    public float getScrollPercent() {
        return scrollPercent;
    }

    /**
     * Moves the activity's content into this layout.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The decor's first child becomes this layout's content, and this layout is added to the
        // decor in its place.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    /**
     * Slides the content off the screen, then finishes the activity.
     */
    public void scrollToFinishActivity() {
        if (contentView == null) {
            finishActivity();
            return;
        }
        boolean slid;
        // The target is 10px past the far side, so scrollPercent passes 1 and
        // onViewPositionChanged finishes the activity.
        if (orientation == ORIENTATION_VERTICAL) {
            trackingEdge = EDGE_BOTTOM;
            slid = dragHelper.smoothSlideViewTo(contentView, 0, contentView.getHeight() + 10);
        } else {
            trackingEdge = EDGE_LEFT;
            slid = dragHelper.smoothSlideViewTo(contentView, contentView.getWidth() + 10, 0);
        }
        // smoothSlideViewTo returns false when there is nothing to move, so the activity is
        // finished at once instead of by computeScroll.
        if (!slid) {
            finishActivity();
        }
        invalidate();
    }

    private void finishActivity() {
        // Copies are iterated so a listener may remove itself while being called.
        for (SwipeBackListener listener : new ArrayList<>(swipeBackListeners)) {
            listener.onSwipeClosed();
        }
        // Skipped if the activity is already finishing, so a second arrival at 1 only notifies
        // listeners.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // No window animation, since the page has already slid away.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        try {
            // An index error from the helper counts as not intercepting.
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Always consumes the event while enabled, so the rest of the gesture keeps coming here.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayout = true;
        if (contentView != null) {
            // Only the content view is placed, at its drag offset.
            contentView.layout(contentLeft, contentTop, contentLeft + contentView.getMeasuredWidth(),
                    contentTop + contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean drawContent = child == contentView;
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // Only over the content child and only while a drag or settle is in progress.
        if (scrimOpacity > 0 && drawContent && dragHelper.getViewDragState() != STATE_IDLE) {
            final int baseAlpha = (DEFAULT_SCRIM_COLOR & 0xff000000) >>> 24;
            // E.g. scrimOpacity 0.5 gives alpha 76 (153 * 0.5), keeping the black RGB part.
            final int alpha = (int) (baseAlpha * scrimOpacity);
            final int color = alpha << 24 | (DEFAULT_SCRIM_COLOR & 0xffffff);
            canvas.save();
            if (orientation == ORIENTATION_VERTICAL) {
                // Clipped to the strip above the content's top, or left of its left edge, which
                // the moved content has uncovered.
                canvas.clipRect(0, 0, getWidth(), child.getTop());
            } else {
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
            }
            canvas.drawColor(color);
            canvas.restore();
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // Set on every frame before settling continues, so the next draw uses the current
        // fraction.
        scrimOpacity = 1 - scrollPercent;
        // While settling, the helper moves the view one step and another frame is asked for; each
        // step passes through onViewPositionChanged.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * Armed when a drag starts or falls back below the threshold, cleared when
         * onScrollOverThreshold fires, so that event comes once per crossing.
         */
        private boolean isScrollOverValid;

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Without the edge rule any touch on the content starts a drag, and no edge listeners
            // are told.
            if (!swipeFromEdge) {
                isScrollOverValid = true;
                return view == contentView;
            }
            boolean touched = dragHelper.isEdgeTouched(edgeFlag, pointerId);
            if (touched) {
                // Left wins when several edges are touched at once.
                if (dragHelper.isEdgeTouched(EDGE_LEFT, pointerId)) {
                    trackingEdge = EDGE_LEFT;
                } else if (dragHelper.isEdgeTouched(EDGE_RIGHT, pointerId)) {
                    trackingEdge = EDGE_RIGHT;
                } else if (dragHelper.isEdgeTouched(EDGE_BOTTOM, pointerId)) {
                    trackingEdge = EDGE_BOTTOM;
                }
                for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                    listener.onEdgeTouch(trackingEdge);
                }
                for (SwipeBackListener listener : new ArrayList<>(swipeBackListeners)) {
                    listener.onEdgeTouch(trackingEdge);
                }
                isScrollOverValid = true;
            }
            // Captures only the content and only from the left edge, even if right or bottom are
            // tracked.
            return view == contentView && touched && (trackingEdge & EDGE_LEFT) != 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            if (orientation == ORIENTATION_VERTICAL) {
                return 0;
            }
            // Nonzero only when a left or right edge is tracked, so only then can horizontal moves
            // become drags.
            return edgeFlag & (EDGE_LEFT | EDGE_RIGHT);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The content's height in vertical mode and 0 otherwise, so vertical moves cannot
            // start a horizontal-mode drag.
            return orientation == ORIENTATION_VERTICAL ? child.getHeight() : 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            final float previousPercent = scrollPercent;
            if (orientation == ORIENTATION_VERTICAL) {
                // E.g. top 576 on content 1920px high gives 0.3.
                scrollPercent = Math.abs((float) top / (contentView.getHeight()));
            } else {
                // E.g. left 324 on content 1080px wide gives 0.3, which meets the default
                // threshold.
                scrollPercent = Math.abs((float) left / (contentView.getWidth()));
            }
            // Stored before invalidate so onLayout and drawChild see the new offset.
            contentLeft = left;
            contentTop = top;
            invalidate();
            if (scrollPercent < scrollThreshold && !isScrollOverValid) {
                isScrollOverValid = true;
            }
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onScrollPercentChanged(scrollPercent);
            }
            for (SwipeBackListener listener : new ArrayList<>(swipeBackListeners)) {
                listener.onScroll(scrollPercent);
            }
            // Fired only while the finger drags, not while the view settles.
            if (dragHelper.getViewDragState() == STATE_DRAGGING && scrollPercent >= scrollThreshold
                    && isScrollOverValid) {
                isScrollOverValid = false;
                for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                    listener.onScrollOverThreshold();
                }
            }
            // Only on the step that crosses 1, so a settle 10px past the edge finishes once.
            if (scrollPercent >= 1 && previousPercent < 1) {
                finishActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (orientation == ORIENTATION_VERTICAL) {
                // Any downward fling, or a release without one past the threshold, sends the page
                // 10px below the bottom; otherwise it returns to 0, and exactly at the threshold
                // it returns.
                int top = (yvel > 0 || yvel == 0 && scrollPercent > scrollThreshold) ? releasedChild.getHeight() + 10 : 0;
                dragHelper.settleCapturedViewAt(0, top);
                invalidate();
                return;
            }
            final int childWidth = releasedChild.getWidth();
            // E.g. released at 0.35 with no fling it slides off; at exactly 0.3, or with a
            // leftward fling, it returns to 0.
            int left = (xvel > 0 || xvel == 0 && scrollPercent > scrollThreshold) ? childWidth + 10 : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (orientation == ORIENTATION_VERTICAL) {
                return 0;
            }
            // Keeps the content between 0 and its width, so it never moves left of its place.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (orientation == ORIENTATION_VERTICAL) {
                // Keeps the content between 0 and its height, so it never moves above its place.
                return Math.min(child.getHeight(), Math.max(top, 0));
            }
            return 0;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The listeners get the fraction as it stands at the change, e.g. 0 on going idle
            // after settling back.
            super.onViewDragStateChanged(state);
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onScrollStateChange(state, scrollPercent);
            }
            for (SwipeBackListener listener : new ArrayList<>(swipeBackListeners)) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
