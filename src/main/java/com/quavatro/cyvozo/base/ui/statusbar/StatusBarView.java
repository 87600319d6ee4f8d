package com.quavatro.cyvozo.base.ui.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar as wide as its parent and as tall as the status bar, laid under a translucent status bar
 * to give it a colour.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, StatusBarUtils.getStatusBarHeight(getContext()));
    }
}
