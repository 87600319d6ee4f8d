/*
 * Pager title whose text color shifts between the normal and selected colors as the pager scrolls.
 * Only the enter and leave progress callbacks change it; the selected and deselected callbacks do
 * nothing.
 */
package com.quavatro.cyvozo.business.main.topbar.simpleview;

import android.content.Context;

import com.quavatro.cyvozo.business.main.topbar.common.ColorEvaluator;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Passes the selected color as the start and the normal color as the end, the reverse of
        // onEnter.
        int color = ColorEvaluator.evaluate(leavePercent, mSelectedColor, mNormalColor);
        setTextColor(color);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        int color = ColorEvaluator.evaluate(enterPercent, mNormalColor, mSelectedColor);
        setTextColor(color);
    }


    /**
     * A negative value is clamped to 0, so -4 becomes 0. Only left and right get the value; top
     * and bottom are set to 0.
     */
    public void setPadding(int padding) {
        padding = Math.max(0, padding);
        setPadding(padding, 0, padding, 0);
    }
}
