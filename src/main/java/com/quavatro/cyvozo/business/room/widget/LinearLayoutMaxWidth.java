/*
 * A LinearLayout whose width is capped: every measure pass swaps the parent's width constraint for
 * an at-most bound. The bound defaults to the shorter screen side times a configured ratio.
 * setRoomPublicChatMaxWidth only stores a new cap, so the cap applies from the next measure pass.
 */
package com.quavatro.cyvozo.business.room.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.chatter.ChatterWidth;

/**
 * 修改LinearLayout的最大宽度, 可修改最大宽度
 */
public class LinearLayoutMaxWidth extends LinearLayout {
    public void setRoomPublicChatMaxWidth(int roomPublicChatMaxWidth){
        this.currentMaxWidth = roomPublicChatMaxWidth;
    }

    /**
     * Shorter of the two display sides, so the default cap is the same in portrait and landscape;
     * for example 1080x1920 gives 1080.
     */
    int screenMinSize = AppContexts.getDisplayMetrics2().widthPixels > AppContexts.getDisplayMetrics2().heightPixels ? AppContexts.getDisplayMetrics2().heightPixels : AppContexts.getDisplayMetrics2().widthPixels;

    int maxChatWidth = (int) (screenMinSize * ChatterWidth.getWidthRatio());
    private int currentMaxWidth = maxChatWidth;

    public LinearLayoutMaxWidth(Context context) {
        super(context);
    }

    public LinearLayoutMaxWidth(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming width spec is discarded, so even an exact or wider parent width never
        // exceeds currentMaxWidth.
        super.onMeasure(MeasureSpec.makeMeasureSpec(currentMaxWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
    }
}
