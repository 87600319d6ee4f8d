package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

/**
 * A page of a tab pager. TabPagerAdapter makes it, gives it its ViewParam and parent, and loads it
 * once (the page in front every time it is made); loading a page runs its refresh().
 */
public class BaseTabView extends CyvoZoBaseView {

    /** Whether the page has loaded its data once. */
    public boolean loaded = false;

    /** A lazy page loads when it is first shown rather than when its pager makes it. */
    public boolean lazyLoad = false;

    public BaseTabView(Context context) {
        super(context);
    }

    public BaseTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the page; ViewFactory calls it once the ViewParam is set.
     */
    public void init() {
    }

    /**
     * Loads the page once: marks it loaded and runs refresh().
     */
    public void loadData() {
        loaded = true;
        refresh();
    }

    /**
     * Loads the page's data.
     */
    public void refresh() {
    }

    public void reload() {
        refresh();
    }

    public void onTabShow() {
    }

    public void onSelected() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    // ---- the page's life under the names a tab fragment uses ----

    public void initView() {
        init();
    }

    public void onCreated() {
        loadData();
    }

    public void onResumeTab() {
        onResume();
    }

    public void onDestroyTab() {
        onDestroy();
    }
}
