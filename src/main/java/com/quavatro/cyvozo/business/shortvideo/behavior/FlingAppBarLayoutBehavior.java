/*
 * Makes an AppBarLayout follow flings from a nested RecyclerView in the direction the finger last
 * moved, and replays a fling once that list comes to rest. onNestedPreScroll records the
 * direction, and onNestedFling flips the velocity when its sign disagrees and hands it to a scroll
 * listener attached once per RecyclerView. When that list goes idle while moving towards its
 * start, the listener calls flingSuper, which runs the stock AppBarLayout fling without this
 * class's direction check.
 */
package com.quavatro.cyvozo.business.shortvideo.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FlingAppBarLayoutBehavior extends AppBarLayout.Behavior {

    /**
     * True when the latest pre-scroll had a positive dy; onNestedFling reads it to correct the
     * fling sign.
     */
    private boolean scrollingDown;

    /**
     * One listener per RecyclerView target, so repeated flings reuse it instead of stacking
     * listeners.
     */
    private ArrayMap<View, RecyclerViewScrollListener> scrollListeners;

    public FlingAppBarLayoutBehavior() {
        super();
        initScrollListeners();
    }

    public FlingAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListeners();
    }

    private void initScrollListeners() {
        scrollListeners = new ArrayMap<>(2);
    }

    /**
     * Calls the inherited fling directly and skips the override below, so a replayed fling keeps
     * the velocity it is given.
     */
    public boolean flingSuper(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, abl, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, float velocityX, float velocityY, boolean consumed) {

        // Example: velocityY 1500 after a pre-scroll with dy -8 becomes -1500, so the bar follows
        // the finger rather than the fling sign.
        if (velocityY > 0f && !scrollingDown || velocityY < 0f && scrollingDown) {
            velocityY = velocityY * -1;
        }

        if (target instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) target;
            RecyclerViewScrollListener listener = scrollListeners.get(rv);
            if (listener == null) {
                listener = new RecyclerViewScrollListener(coordinatorLayout, abl, this);
                rv.addOnScrollListener(listener);
                scrollListeners.put(rv, listener);
            }
            listener.setVelocity(velocityY);
        }

        return super.onNestedFling(coordinatorLayout, abl, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }

    private static class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        private int scrollDy;
        private float velocity;
        @NonNull
        private final CoordinatorLayout coordinatorLayout;

        @NonNull
        private final AppBarLayout appBarLayout;

        @NonNull
        private final FlingAppBarLayoutBehavior behavior;

        public RecyclerViewScrollListener(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull FlingAppBarLayoutBehavior behavior) {
            this.coordinatorLayout = coordinatorLayout;
            this.appBarLayout = appBarLayout;
            this.behavior = behavior;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Fires only if the last onScrolled delta was below -4, meaning the list was still
            // moving towards its start when it stopped. The velocity used is the corrected one
            // stored by this list's latest fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollDy < -4) {
                behavior.flingSuper(coordinatorLayout, appBarLayout, recyclerView, 0, velocity, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollDy = dy;
        }

        public void setVelocity(float velocity) {
            this.velocity = velocity;
        }

    }
}
