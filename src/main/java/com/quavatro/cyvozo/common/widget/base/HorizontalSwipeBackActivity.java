/*
 * Plays a slide in from the right on enter and a slide out to the right on exit, with the base
 * class deciding when each is played.
 */
package com.quavatro.cyvozo.common.widget.base;

import com.quavatro.cyvozo.common.R;

/**
 * 水平滑动返回页面，关闭时的退出动画策略
 */
public class HorizontalSwipeBackActivity extends OrientationSwipeBackActivity {

    @Override
    protected void playEnterAnimation() {
        // Exit resource 0 leaves the activity underneath without an animation.
        overridePendingTransition(R.anim.slide_right_in, 0);
    }

    @Override
    protected void playExitAnimation() {
        overridePendingTransition(0, R.anim.slide_right_out);
    }

}
