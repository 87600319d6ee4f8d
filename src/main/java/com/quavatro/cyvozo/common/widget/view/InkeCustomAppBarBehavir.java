/*
 * An AppBarLayout behavior that remembers the direction of the last nested pre-scroll and uses it
 * to correct the sign of later flings before passing them to the stock behavior. When the fling
 * target is a RecyclerView and the corrected velocity is negative, the fling is reported as
 * consumed once the first laid-out item sits past adapter position 1.
 */
package com.quavatro.cyvozo.common.widget.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class InkeCustomAppBarBehavir extends AppBarLayout.Behavior{
    /**
     * Written on every pre-scroll: true when dy was positive, false for zero or negative dy.
     */
    private boolean scrollingDown;

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return this.handleFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        this.handlePreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    public InkeCustomAppBarBehavir(){}

    public InkeCustomAppBarBehavir(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean handleFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // Make the fling direction follow the direction of the last scroll
        if(velocityY > 0.0F && !this.scrollingDown || velocityY < 0.0F && this.scrollingDown) {
            // For example, a velocityY of 800 after a pre-scroll with dy = -5 becomes -800, so the
            // fling matches the upward scroll.
            velocityY *= -1.0F;
        }

        if(target instanceof RecyclerView && velocityY < 0.0F) {
            RecyclerView recyclerView = (RecyclerView)target;
            View firstChild = recyclerView.getChildAt(0);
            int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // getChildAt(0) is the first laid-out child. Adapter position 2 or higher sets
            // consumed to true, while positions 0 and 1 set it to false.
            consumed = childAdapterPosition > 1;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public void handlePreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        // The superclass runs first, so the app bar takes its share of the scroll before the
        // direction is stored.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        this.scrollingDown = dy > 0;
    }
}
