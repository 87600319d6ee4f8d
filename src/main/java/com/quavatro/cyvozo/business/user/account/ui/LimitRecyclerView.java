/*
 * A RecyclerView whose height can be fixed by its adapter: when the adapter implements
 * HeightProvider, the value it returns becomes the exact measured height, and otherwise normal
 * measuring applies.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LimitRecyclerView extends RecyclerView {
    public LimitRecyclerView(Context context) {
        super(context);
    }

    public LimitRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        int width = widthSpec;
        int height = adapterHeight(this);
        if(height==-1){
            super.onMeasure(widthSpec, heightSpec);
        }else {
            // The provider's height is passed as the size of an EXACTLY spec, replacing the
            // parent's height spec.
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(width, heightSpec);
        }
    }

    /**
     * Returns -1, the signal for normal measuring, when there is no adapter or it does not
     * implement HeightProvider.
     */
    private int adapterHeight(LimitRecyclerView recyclerView) {
        Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof HeightProvider) {
            HeightProvider heightProvider = (HeightProvider) adapter;
           return heightProvider.measureHeight(recyclerView);
        }
        return -1;
    }

    /**
     * Implemented by an adapter to return the pixel height the list should take.
     */
    public interface HeightProvider{
        int measureHeight(LimitRecyclerView recyclerView);
    }

}
