/*
 * Adds nothing to RefreshableListView; both constructors pass their arguments straight through.
 */
package com.quavatro.cyvozo.common.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list, under the name layouts use.
 */
public class PullToRefreshListView extends RefreshableListView {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
