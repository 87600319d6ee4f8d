package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;

/**
 * Pull-to-refresh frame for lists that hold horizontal rows: a horizontal move is left to the
 * row instead of starting a pull.
 */
public class BetterPullToRefresh extends InkePullToRefresh {

    public BetterPullToRefresh(Context context) {
        super(context);
        disableWhenHorizontalMove(true);
    }

    public BetterPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableWhenHorizontalMove(true);
    }

    public BetterPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableWhenHorizontalMove(true);
    }
}
