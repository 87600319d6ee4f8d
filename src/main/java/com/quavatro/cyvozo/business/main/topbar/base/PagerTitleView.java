package com.quavatro.cyvozo.business.main.topbar.base;

/**
 * One tab title: told when it is selected or deselected, and how far it has entered or left
 * during a swipe.
 */
public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
