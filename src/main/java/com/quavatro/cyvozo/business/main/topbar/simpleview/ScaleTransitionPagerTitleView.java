/*
 * Title that adds scaling to the color transition. Entering grows it from the minimum scale to
 * full size, and leaving shrinks it back. Helpers report its measured size at the minimum scale.
 */
package com.quavatro.cyvozo.business.main.topbar.simpleview;

import android.content.Context;
import android.text.TextPaint;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float mMinScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // With minScale 0.75 and enterPercent 0.5, the scale is 0.75 + 0.25 × 0.5 = 0.875; at 1 it
        // reaches full size.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirror of onEnter: leavePercent 0.5 gives 0.875 and leavePercent 1 gives 0.75.
        setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    /**
     * -1 means not yet measured. The first call fixes the value, so later changes to padding or
     * minScale are not reflected.
     */
    private float cachedOneWordWidth = -1f;

    private float measureTextWidth(String str) {
        TextPaint paint = getPaint();
        float textLength = paint.measureText(str);
        return textLength;
    }

    /**
     * 单个字的宽度加左内边距，按最小缩放比例计算，首次计算后缓存
     */
    public float getOneWordWithPadding() {
        if (cachedOneWordWidth == -1) {
            cachedOneWordWidth = (measureTextWidth("映") + getPaddingLeft()) * mMinScale;
        }
        return cachedOneWordWidth;
    }

    public float getScaleGap() {
        // Half the width lost when the view scales down to minScale about its center, so the gap
        // on each side. A width of 200 at 0.75 gives 25.
        return getWidth() * (1.0f - mMinScale) / 2.0f;
    }

}
