/*
 * Container view that hosts one IndicatorNavigator and forwards page scroll, selection and
 * scroll-state events to it, doing nothing when none is set. setNavigator detaches the old
 * navigator before swapping in the new one.
 */
package com.quavatro.cyvozo.business.main.topbar.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 顶部tab
 */
public class MagicIndicator extends FrameLayout {
    private IndicatorNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    public IndicatorNavigator getNavigator() {
        return navigator;
    }

    /**
     * Setting the same navigator again does nothing. The new one fills the container, and onAttach
     * runs only after it is added and only if it is a View; a non-View navigator still gets page
     * events.
     */
    public void setNavigator(IndicatorNavigator navigator) {
        if (this.navigator != navigator) {
            if (this.navigator != null) {
                this.navigator.onDetach();
            }
            this.navigator = navigator;
            removeAllViews();
            if (this.navigator instanceof View) {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView((View) this.navigator, lp);
                this.navigator.onAttach();
            }
        }
    }
}
