package com.quavatro.cyvozo.business.main.topbar.helper;

import android.support.v4.view.ViewPager;

import com.quavatro.cyvozo.business.main.topbar.base.MagicIndicator;

/**
 * Ties a tab strip to a pager: every scroll, selection and scroll-state change of the pager is
 * passed to the strip.
 */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
