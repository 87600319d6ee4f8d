/*
 * Keeps horizontal swipes inside this pager while it can still change page. It hands the gesture
 * to the parent once the swipe would go past the first or last page.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestedViewPager extends ViewPager {
    private float downX;
    /**
     * True from each ACTION_DOWN until the parent has been released once in that gesture.
     */
    private boolean canIntercept = true;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float curX = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture from its start so the parent does not intercept it.
                getParent().requestDisallowInterceptTouchEvent(true);
                canIntercept = true;
                downX = curX;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canIntercept) {
                    // A move of more than 5 px to the right on the first page lets the parent
                    // intercept, for example down at 100 and now at 107. The same holds for a move
                    // to the left on the last page, which needs an adapter to be set.
                    if (curX - downX > 5 && getCurrentItem() == 0) {//右滑
                        canIntercept = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (curX - downX < -5 && getCurrentItem() == getAdapter().getCount() - 1) {//左滑
                        canIntercept = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            default:
                // Any other action, such as UP or CANCEL, releases the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
