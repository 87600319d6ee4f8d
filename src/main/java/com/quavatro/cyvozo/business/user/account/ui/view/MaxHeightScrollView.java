package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.quavatro.cyvozo.R;

/**
 * Layout to wrap a scrollview with a max height.
 */
public class MaxHeightScrollView extends ScrollView {
    /**
     * View max height.
     */
    private int maxHeight = -1;

    /* (non-Javadoc)
     * @see android.widget.ScrollView#ScrollView(android.content.Context)
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see android.widget.ScrollView#ScrollView(android.content.Context,
     * android.util.AttributeSet)
     */
    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /* (non-Javadoc)
     * @see android.widget.ScrollView#ScrollView(android.content.Context,
     * android.util.AttributeSet, int)
     */
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.MaxHeightScrollView);
        // first attribute of the styleable is the max height
        maxHeight = (int) a.getDimension(0, -1);
        // The TypedArray must not be read after it is recycled.
        a.recycle();
    }

    /**
     * Set max height.
     *
     * @param maxHeight Max height of the view.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new limit only takes effect at the next measure pass, hence the relayout. Pass -1 to
        // remove the limit.
        requestLayout();
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // make sure the max height wins
        int hSize = 0;
        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
        switch (hMode) {
            case View.MeasureSpec.AT_MOST:
                hSize = View.MeasureSpec.getSize(heightMeasureSpec);
                break;
            case View.MeasureSpec.UNSPECIFIED:
            default:
                hSize = 0;
                break;
        }
        // Only an AT_MOST spec is clamped. EXACTLY and UNSPECIFIED pass through unchanged, so the
        // view can grow past maxHeight there. For example, maxHeight 300 with AT_MOST 500 measures
        // with AT_MOST 300, while AT_MOST 200 stays 200.
        if (maxHeight != -1 && hMode == View.MeasureSpec.AT_MOST) {
            hSize = Math.min(maxHeight, hSize);
            int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(hSize, hMode);
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
