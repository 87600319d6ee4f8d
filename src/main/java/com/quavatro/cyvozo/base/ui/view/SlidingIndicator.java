/*
 * Draws a horizontal row of page dots, one view per item, and marks one of them selected. setCount
 * rebuilds the row from the current indicator drawable. onMeasure forces every dot to that
 * drawable's intrinsic size, and selectPosition flips the selected state so a state-list drawable
 * can show the current dot. A drawable set later applies only after the next setCount.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.base.ui.R;

public class SlidingIndicator extends LinearLayout {


    /** 总数 */
    private int count;

    /** 水平间距 */
    private int margin;

    /** 默认间距 */
    private int indicatorSize;
    /** 当前的position*/
    private int selectedPosition;

    /** drawable */
    private Drawable indicatorDrawable;
    private LayoutInflater inflater;
    /** 图片数组 */
    private View[] indicators;

    public SlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorDrawable = new ColorDrawable();
        margin = 0;
        indicatorSize = 0;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.indicator);
        Drawable indicator = ta.getDrawable(R.styleable.indicator_indicator_drawable);

        if (indicator != null)
            indicatorDrawable = indicator;

        // Each dot gets this margin on both sides, so neighbouring dots sit two margins apart.
        // With no margin attribute the 5dp dimension is used, which gives 10px between dots when
        // it resolves to 5px.
        margin = (int) ta.getDimension(R.styleable.indicator_indicator_margin, 0);
        indicatorSize = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_5);
        if (margin == 0) {
            margin = indicatorSize;
        }
        inflater = LayoutInflater.from(context);
        ta.recycle();

        setOrientation(HORIZONTAL);
    }

    public void setIndicatorDrawable(Drawable d) {
        if (d != null)
            indicatorDrawable = d;
    }

    public synchronized void setCount(int newCount) {
        count = newCount;
        removeAllViews();
        int w = indicatorDrawable.getIntrinsicWidth();
        int h = indicatorDrawable.getIntrinsicHeight();
        indicators = new View[count];
        for (int i = 0; i < count; i++) {
            this.indicators[i] = inflater.inflate(R.layout.img_gallery_indicator,null);
            // Each dot gets its own drawable built from the shared constant state, so one dot's
            // selected state does not change how the others draw.
            this.indicators[i].setBackgroundDrawable(indicatorDrawable.getConstantState()
                    .newDrawable());
            LayoutParams layout_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layout_params.width = w;
            layout_params.height = h;
            layout_params.setMargins(margin, 0, margin, 0);
            layout_params.gravity = Gravity.CENTER_VERTICAL;
            addView(indicators[i], layout_params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This count is the number of child views, and it shadows the field of the same name.
        int count = getChildCount();

        int w = indicatorDrawable.getIntrinsicWidth();
        int h = indicatorDrawable.getIntrinsicHeight();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Children are re-measured to exactly the drawable's intrinsic width and height,
            // whatever size the parent's pass gave them.
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

    }

    /**
     * 选择position
     *
     * @param pos
     */
    public synchronized void selectPosition(int pos) {
        selectedPosition = pos;

        // Only the dot whose index equals pos is selected, and all others are cleared. A pos
        // outside 0 to count-1 leaves every dot unselected.
        for (int i = count - 1; i >= 0; i--) {
            boolean select = (selectedPosition == i);
            if (indicators[i] != null)
                indicators[i].setSelected(select);
        }

    }


    /**
     * The three setters below are aliases of selectPosition.
     */
    public void setCurrentPosition(int pos) {
        selectPosition(pos);
    }

    public void setSelectedPosition(int pos) {
        selectPosition(pos);
    }

    public void setCurrentIndex(int pos) {
        selectPosition(pos);
    }

}
