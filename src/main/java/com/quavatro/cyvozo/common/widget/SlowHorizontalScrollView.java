/*
 * Adds time-controlled scrolling to a bouncing horizontal scroll view by driving a Scroller.
 * scrollSmoothlyTo turns a target position into a delta. startSmoothScroll starts the Scroller
 * from the current scroll offsets and invalidates. computeScroll runs on each redraw and applies
 * the Scroller's current position until it finishes.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

public class SlowHorizontalScrollView extends BouncyHScrollView {
    public SlowHorizontalScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    private Scroller scroller;

    /**
     * 根据时间scrollX滑到指定位置
     * @param fx         滑到的位置x
     * @param fy         滑到的位置y
     * @param duration   所花的时间(milliseconds)
     */
    public void scrollSmoothlyTo(int fx, int fy, int duration) {
        // For example, scrollSmoothlyTo(300, 0, 500) at scrollX 100 gives dx 200, played over 500
        // ms.
        int dx = fx - getScrollX();
        int dy = fy - getScrollY();
        startSmoothScroll(dx, dy, duration);
    }

    /**
     * 根据时间scrollX偏移dx
     * @param dx        偏移多少
     * @param duration  所花的时间(milliseconds)
     */
    public void startSmoothScroll(int dx, int dy, int duration) {
        // Starting from the current offsets means a call made mid-scroll continues from where the
        // view is now; invalidate causes the first computeScroll.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // 必须调用该方法，否则不一定能看到滚动效果
            postInvalidate();
        }
        // The parent's computeScroll still runs on every pass, whether or not the Scroller is
        // active.
        super.computeScroll();
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }

}
