/*
 * Lays out radio buttons in one row with equal gaps, from three layout attributes: button count,
 * total side margin in dp and button width in dp. The constructor turns these into a pixel gap and
 * a left edge margin once. addView then applies them to each child's margins as it is added.
 */
package com.quavatro.cyvozo.base.ui.RadioGroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;

/**
 * description: RadioButton平均分布
 */
public class HorizontalAverageRadioGroup extends RadioGroup {

    /**
     * Expected number of buttons; addView uses it to find the last child, which gets no right gap.
     */
    private int itemCount;
    //左右边距 左右两边各占一半
    private float sideMargin;
    //RadioButton宽度
    private float itemWidth;
    //RadioButton间隙
    private int itemSpacing;
    // 只需要一个边距
    private int edgeMargin;

    /**
     * Created from code with no attributes, so every size stays 0 and no margins are added.
     */
    public HorizontalAverageRadioGroup(Context context) {
        super(context);
    }

    public HorizontalAverageRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        //加载属性
        TypedArray types = context.obtainStyledAttributes(
                attrs, R.styleable.HorizontalAverageRadioGroup);
        itemCount = types.getInteger(R.styleable.HorizontalAverageRadioGroup_itemCount, 0);
        sideMargin = types.getFloat(R.styleable.HorizontalAverageRadioGroup_lrMargin, 0);
        itemWidth = types.getFloat(R.styleable.HorizontalAverageRadioGroup_itemWidth, 0);
        types.recycle();

        float screenWidth = DensityUtils.getScreenWidth(context);
        // Width left for the buttons and gaps is the full screen width, not the group's measured
        // width, minus both side margins.
        float contentWidth = screenWidth - DensityUtils.dip2px(context, sideMargin);
        float itemWidthPx = DensityUtils.dip2px(context, itemWidth);
        // Example at density 3: screen 1080px, lrMargin 20dp is 60px, itemWidth 60dp is 180px,
        // itemCount 4 gives (1020 - 720) / 3 = 100px per gap, and edgeMargin is 30px.
        itemSpacing = (int) ((contentWidth - itemCount * itemWidthPx) / (itemCount - 1));
        // 和自身单位统一为px
        edgeMargin = DensityUtils.dip2px(context, sideMargin) / 2;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutParams layoutParams = (LayoutParams) params;
        // The child added when itemCount - 1 children already exist is the last one, so it takes
        // no right gap.
        if (getChildCount() != itemCount - 1) {
            layoutParams.rightMargin = itemSpacing;
        }
        // 只需要一个边距
        if (getChildCount() == 0) {
            // Only the first child gets the half side margin on its left.
            layoutParams.leftMargin = edgeMargin;
        }
        super.addView(child, index, layoutParams);
    }

}
