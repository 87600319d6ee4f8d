/*
 * A horizontal scroll view that lets content overscroll past either end by a fixed 50
 * density-independent pixels; each constructor computes the allowance once, and overScrollBy uses
 * it in place of the limit the framework passes in.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;

public class BouncyHScrollView extends HorizontalScrollView {

    private Context context;

    /**
     * Overscroll limit in pixels; it shadows the same-named parameter of overScrollBy.
     */
    private int maxOverScrollX;

    public BouncyHScrollView(Context context) {
        super(context);
        this.context = context;
        this.initOverScrollDistance();
    }

    public BouncyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initOverScrollDistance();
    }

    public BouncyHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
        this.context = context;
        this.initOverScrollDistance();
    }

    private void initOverScrollDistance() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates, so at density 2.625 this is 131.25, stored as 131.
        maxOverScrollX = (int) (50 * metrics.density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The framework's maxOverScrollX argument is ignored; the vertical limit passes through
        // unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, this.maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }
}
