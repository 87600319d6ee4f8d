/*
 * Swipe-back activity closed by a vertical swipe: it extends the base swipe setup with sensitivity
 * 0.85, swipes allowed away from the edge and orientation 1, and slides in and out from the
 * bottom.
 */
package com.quavatro.cyvozo.common.widget.base;

import com.quavatro.cyvozo.common.R;

public class VerticalSwipeBackActivity extends OrientationSwipeBackActivity {
    
    @Override
    protected void playExitAnimation() {
        overridePendingTransition(0, R.anim.slide_bottom_exit);
    }
    @Override
    protected void playEnterAnimation() {
         overridePendingTransition(R.anim.slide_bottom_enter,0);
    }
    
    @Override
    protected void setupSwipeLayout() {
        super.setupSwipeLayout();
        getSwipeBackLayout().setSwipeSensitivity(0.85f);
        getSwipeBackLayout().setSwipeFromEdge(false);
        getSwipeBackLayout().setSwipeOrientation(1);
    }
}
