package com.quavatro.cyvozo.h5container.ui.widget;

import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;

/**
 * base activity
 */
public interface SwipeBackActivityBase {
    /**
     * Enables or disables swipe back.
     */
    void setSwipeBackEnable(boolean enable);

    /**
     * Declared without docs; each implementing activity defines this behavior.
     */
    void scrollToFinishActivity();

    /**
     * @return SwipeBackLayout
     */
    SwipeBackLayout getSwipeBackLayout();
}
