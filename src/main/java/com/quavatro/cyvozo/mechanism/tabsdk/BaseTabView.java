package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

/**
 * A page of a tab pager. TabPagerAdapter makes it, gives it its ViewParam and parent, and loads it
 * once (the page in front every time it is made); loading a page runs onCreate() the first time,
 * then refresh(). When the pager selects a page it loads it again and calls onTabShow() (the first
 * time also onFirstShow()); the other pages get onTabHide(). The host's pause and resume reach the
 * pages as onTabPause() and onTabResume(), a second tap on the tab in front as onTabReselected().
 */
public class BaseTabView extends CyvoZoBaseView {

    /** Whether the page has loaded its data once. */
    public boolean loaded = false;

    /** A lazy page loads when it is first shown rather than when its pager makes it. */
    public boolean lazyLoad = false;

    /** Whether the page has been in front once. */
    protected boolean hasShown = false;

    public BaseTabView(Context context) {
        super(context);
    }

    public BaseTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the page has been built, through init() or initView(). */
    private boolean built = false;

    /**
     * Builds the page; ViewFactory calls it once the ViewParam is set. A page builds itself in
     * init() or in initView(): each runs the other once.
     */
    public void init() {
        if (!built) {
            built = true;
            initView();
        }
    }

    /**
     * Loads the page: the first time runs onCreate(), then every time refresh().
     */
    public void loadData() {
        boolean first = !loaded;
        loaded = true;
        if (first) {
            onCreate();
        }
        refresh();
    }

    /**
     * The page's first load.
     */
    public void onCreate() {
    }

    /**
     * Loads the page's data; by default the page's onRefresh().
     */
    public void refresh() {
        onRefresh();
    }

    public void onRefresh() {
    }

    public void reload() {
        refresh();
    }

    /**
     * The pager brought the page to the front; the first time it also runs onFirstShow().
     */
    public void onTabShow() {
        if (!hasShown) {
            onFirstShow();
        }
        hasShown = true;
        onShow();
    }

    public void onFirstShow() {
        hasShown = true;
    }

    /**
     * Another page came to the front.
     */
    public void onTabHide() {
        onHide();
    }

    /**
     * The tab in front was tapped again: back to the top of the page.
     */
    public void onTabReselected() {
        backToTop();
    }

    public void backToTop() {
        resetToTop();
    }

    public void resetToTop() {
    }

    /**
     * The host (the hall, a topic page) paused.
     */
    public void onTabPause() {
        onPauseTab();
    }

    public void onPauseTab() {
        onPause();
    }

    /**
     * The host resumed with this page in front.
     */
    public void onTabResume() {
        onResumeTab();
    }

    public void onSelected() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    // ---- the page's life under the names a tab fragment uses ----

    public void initView() {
        if (!built) {
            built = true;
            init();
        }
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
