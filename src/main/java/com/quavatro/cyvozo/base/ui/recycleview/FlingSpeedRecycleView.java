/*
 * Scales fling velocities by a separate factor per axis before the normal RecyclerView fling. Both
 * factors start at 1, which leaves flings unchanged, and a setter call affects every later fling.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FlingSpeedRecycleView extends RecyclerView {
    private double flingSpeedX = 1;
    private double flingSpeedY = 1;

    public FlingSpeedRecycleView(Context context) {
        super(context);
    }

    public FlingSpeedRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingSpeedRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingSpeedX(double flingSpeedX) {
        this.flingSpeedX = flingSpeedX;
    }

    public void setFlingSpeedY(double flingSpeedY) {
        this.flingSpeedY = flingSpeedY;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // With velocityX 4000 and flingSpeedX 0.5, the list flings at 2000. The int cast truncates
        // toward zero, so a product of 0.9 becomes 0 and that axis gets no velocity.
        return super.fling((int) (velocityX * flingSpeedX), (int) (velocityY * flingSpeedY));
    }

}
