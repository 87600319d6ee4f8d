package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The record screen's tab strip: each child view is one tab (camera, photo). A tap on a tab, or
 * setCurrentTab, selects it and tells the listener which position is now shown.
 */
public class PagerTabIndicatorView extends LinearLayout {

    public interface PagerTabSelectListener {
        void onPagerTabSelected(int position);
    }

    private PagerTabSelectListener listener;
    private int currentTab = -1;

    public PagerTabIndicatorView(Context context) {
        super(context);
    }

    public PagerTabIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerTabIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPagerTabSelectListener(PagerTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position, true, true, true);
                }
            });
        }
    }

    /**
     * Selects the tab at position. A repeated tap on the shown tab changes nothing unless force;
     * the listener hears of it only when notify.
     */
    public void setCurrentTab(int position, boolean smooth, boolean fromUser, boolean notify) {
        if (position < 0 || (getChildCount() > 0 && position >= getChildCount())) {
            return;
        }
        boolean changed = position != currentTab;
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (notify && (changed || !fromUser) && listener != null) {
            listener.onPagerTabSelected(position);
        }
    }
}
