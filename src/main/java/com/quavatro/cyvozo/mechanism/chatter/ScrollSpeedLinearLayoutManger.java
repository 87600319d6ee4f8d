/*
 * The layout manager keeps one speed field. Each smoothScrollToPosition call builds a new
 * LinearSmoothScroller that reads that field when it times the scroll, so setScrollSpeed affects
 * scrolls started afterwards, and initScrollSpeed restores the default.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * The room chat's layout manager: smooth scrolls run at a set speed (milliseconds per inch), so a
 * burst of new messages scrolls in evenly.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    private static final float DEFAULT_MILLISECONDS_PER_INCH = 25f;

    private float millisecondsPerInch = DEFAULT_MILLISECONDS_PER_INCH;

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void initScrollSpeed() {
        millisecondsPerInch = DEFAULT_MILLISECONDS_PER_INCH;
    }

    public void setScrollSpeed(float millisecondsPerInch) {
        this.millisecondsPerInch = millisecondsPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the layout manager itself, so orientation and
                // reverseLayout decide which way the scroller moves toward the target.
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is milliseconds per inch divided by dots per inch. At 25 on a 480
                // dpi screen that is about 0.052 ms per pixel, so 1000 pixels take about 52 ms. A
                // larger value scrolls more slowly.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
