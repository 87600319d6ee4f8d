package com.quavatro.cyvozo.common.widget.base;

import android.os.Bundle;

import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;

/**
 * A swipe-back page whose subclasses choose the swipe's direction (setupSwipeLayout) and the
 * animations it opens and closes with; the intent is read (readIntentData) before the subclass
 * builds its views.
 */
public class OrientationSwipeBackActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentData();
        setupSwipeLayout();
        playEnterAnimation();
    }

    /**
     * Reads what the page needs from its intent; runs in onCreate, before the subclass's views.
     */
    protected void readIntentData() {
    }

    /**
     * By default the page is dragged to the right from its left edge.
     */
    protected void setupSwipeLayout() {
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.setSwipeOrientation(SwipeBackLayout.ORIENTATION_HORIZONTAL);
        layout.setSwipeFromEdge(true);
    }

    protected void playEnterAnimation() {
    }

    protected void playExitAnimation() {
    }

    @Override
    public void finish() {
        super.finish();
        // Right after finish, so that the transition applies to this close.
        playExitAnimation();
    }
}
