/*
 * A RecyclerView that sets its own height from its item count, capped at a maximum, and scales
 * fling velocities. After each layout pass it reads the item count from its adapter, multiplies it
 * by a fixed row height and writes the result into its layout params. The adapter must be an
 * EnterRoomListAdapter. The cap starts from a dimension resource, and setMaxHeight replaces it and
 * requests a new layout so the new cap applies.
 */
package com.cyvozo.gift.enterroom.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cyvozo.gift.R;
import com.cyvozo.gift.enterroom.ui.adapter.EnterRoomListAdapter;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;

public class RecycleWithMaxHeight extends RecyclerView {

    private double flingSpeedX = 1;
    private double flingSpeedY = 1;

    /**
     * Read from the application context's resources when each instance is created.
     */
    private final int defaultMaxHeight = (int) AppContexts.getAppContext().getResources().getDimension(R.dimen.dimens_dip_150);
    private int maxHeight = defaultMaxHeight;

    public RecycleWithMaxHeight(Context context) {
        super(context);
    }

    public RecycleWithMaxHeight(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleWithMaxHeight(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputed after every layout so the height follows changes in the item count.
        setViewHeightBasedOnChildren();
    }

    public void setViewHeightBasedOnChildren() {
        // Any other adapter type makes this cast throw ClassCastException.
        EnterRoomListAdapter myListAdapter = (EnterRoomListAdapter) getAdapter();
        if (myListAdapter == null) {
            return;
        }
        // An empty list gets 1 pixel rather than 0. For example, 4 items give about 4 × 26.9 =
        // 107.6dp, which is under a 134.5dp cap, while 7 items give about 188.3dp and are clipped
        // to the cap.
        int totalHeight = 1;
        int listLength = myListAdapter.getItemCount();
        if (listLength > 0) {
            totalHeight = listLength * DensityUtils.dpToPx(getContext(), 26.9F);
        }
        if (totalHeight > maxHeight) {
            totalHeight = maxHeight;
        }
        // Assumes the parent has already given this view layout params; setLayoutParams makes the
        // new height take effect.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = totalHeight;
        setLayoutParams(layoutParams);
    }

    public void setFlingSpeedX(double flingSpeedX) {
        this.flingSpeedX = flingSpeedX;
    }

    public void setFlingSpeedY(double flingSpeedY) {
        this.flingSpeedY = flingSpeedY;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Each axis is scaled and truncated toward zero, so a vertical velocity of 2000 with a
        // factor of 0.7 becomes 1400.
        return super.fling((int) (velocityX * flingSpeedX), (int) (velocityY * flingSpeedY));
    }
}
