/*
 * Moves the child view down by positive pre-scroll deltas of a vertical RecyclerView scroll and
 * back up by negative ones, then snaps it fully out or fully back when the scroll stops. Each drag
 * step cancels any running snap animation, and stop-scroll picks the end point by comparing the
 * offset with half the height.
 */
package com.quavatro.cyvozo.business.shortvideo.behavior;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 随列表滚动隐藏或显示footer的behavior
 */
public class FooterBehavior extends CoordinatorLayout.Behavior<View> {

    private ValueAnimator hideAnimator;

    private ValueAnimator showAnimator;

    public FooterBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls from a RecyclerView are followed; returning false means the
        // other callbacks are not called for that scroll.
        return target instanceof RecyclerView && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // Stops a running snap so the drag and the animator do not both set translationY.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
            showAnimator = null;
        }

        // consumed is left untouched, so the list still scrolls by the full dy.
        if (dy > 0) {
            child.getTranslationY();
            if (child.getTranslationY() < child.getHeight()) {
                // The check is made before adding, so the offset grows only while it is still
                // below the height.
                child.setTranslationY(child.getTranslationY() + dy);
            }

        } else if (dy < 0) {
            if (child.getTranslationY() > 0) {
                // Clamps at 0: an offset of 30 with dy -50 gives 0, not -20.
                child.setTranslationY(child.getTranslationY() + dy <= 0 ? 0 : child.getTranslationY() + dy);
            }
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        float tranY = child.getTranslationY();
        int height = child.getHeight();
        // 根据当前translationY来判断是显示还是隐藏footer
        if (tranY > height / 2) {
            if (hideAnimator == null || !hideAnimator.isRunning()) {
                hideAnimator = ObjectAnimator.ofFloat(child, "translationY", new float[]{tranY, height});
                hideAnimator.setDuration(300);
                hideAnimator.start();
            }
        } else {
            if (showAnimator == null || !showAnimator.isRunning()) {
                showAnimator = ObjectAnimator.ofFloat(child, "translationY", new float[]{tranY, 0f});
                showAnimator.setDuration(300);
                showAnimator.start();
            }

        }
    }

}
