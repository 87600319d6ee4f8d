/*
 * Abstract RelativeLayout base that passes the three standard view constructors straight to
 * RelativeLayout and leaves each subclass to supply initViews(), with no call to it made here.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class FreshIntroLayout extends RelativeLayout {
    public FreshIntroLayout(Context context) {
        super(context);
    }

    public FreshIntroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreshIntroLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void initViews();
}
