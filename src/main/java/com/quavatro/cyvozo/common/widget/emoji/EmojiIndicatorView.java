package com.quavatro.cyvozo.common.widget.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The dots under the emoji panel: one per page, the current page's dot dark.
 */
public class EmojiIndicatorView extends LinearLayout {

    private static final int DOT_COLOR = Color.parseColor("#CCCCCC");
    private static final int DOT_SELECTED_COLOR = Color.parseColor("#666666");

    private int dotSize;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * One dot a page; the first page is the current one.
     */
    public void setPageCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.leftMargin = dotSize / 2;
            params.rightMargin = dotSize / 2;
            addView(dot, params);
            setDot(dot, i == 0);
        }
    }

    /**
     * The dot of the page left turns light, that of the page shown dark.
     */
    public void setPageSelected(int oldPosition, int newPosition) {
        if (oldPosition >= 0 && oldPosition < getChildCount()) {
            setDot(getChildAt(oldPosition), false);
        }
        if (newPosition >= 0 && newPosition < getChildCount()) {
            setDot(getChildAt(newPosition), true);
        }
    }

    private void setDot(View dot, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(selected ? DOT_SELECTED_COLOR : DOT_COLOR);
        dot.setBackground(drawable);
        dot.setSelected(selected);
    }
}
