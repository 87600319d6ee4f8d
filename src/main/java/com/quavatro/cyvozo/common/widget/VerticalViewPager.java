package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose pages stand one above the other: a swipe up or down turns the page. The
 * touches reach ViewPager with x and y swapped, and every page is moved from its horizontal place
 * to its vertical one before the caller's transformer runs. Scrolling can be switched off.
 */
public class VerticalViewPager extends ViewPager {

    private boolean canScroll = true;

    /** The duration the next page turn takes, in ms; 0 keeps ViewPager's own. */
    private int fixedDuration;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, null);
        setOverScrollMode(OVER_SCROLL_NEVER);
        installScroller();
    }

    /**
     * The caller's transformer runs after the page is laid in its vertical place.
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
                if (transformer != null) {
                    transformer.transformPage(page, position);
                }
            }
        });
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    /**
     * Turns to the item, the turn lasting the given time.
     */
    public void setCurrentItemSlowly(int item, boolean smoothScroll, int durationMs) {
        fixedDuration = durationMs;
        try {
            setCurrentItem(item, smoothScroll);
        } finally {
            fixedDuration = 0;
        }
    }

    private void installScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Scroller scroller = new Scroller(getContext(), (Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, fixedDuration > 0 ? fixedDuration : duration);
                }
            };
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            // the default scroller stays
        } catch (IllegalAccessException e) {
            // the default scroller stays
        }
    }

    /**
     * Maps a vertical move onto the horizontal one ViewPager follows, and back.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }
}
