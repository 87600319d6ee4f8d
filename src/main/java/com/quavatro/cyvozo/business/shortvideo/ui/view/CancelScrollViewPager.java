/*
 * Both touch hooks return false, so the pager never takes a drag from its pages nor acts on
 * touches that reach it. The one-argument setCurrentItem always switches pages without the scroll
 * animation.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A pager that the finger does not swipe: its tabs change the page (setCurrentItem). */
public class CancelScrollViewPager extends ViewPager {

    public CancelScrollViewPager(Context context) {
        super(context);
    }

    public CancelScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
