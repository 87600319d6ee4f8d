/*
 * Navigator contract with ViewPager-style page callbacks, plus attach and detach hooks called by
 * MagicIndicator.
 */
package com.quavatro.cyvozo.business.main.topbar.base;

public interface IndicatorNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttach();

    void onDetach();
}
