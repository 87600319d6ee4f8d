package com.quavatro.cyvozo.mechanism.tabsdk;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabPagerAdapter extends PagerAdapter {
    public static class PageSpec {
        public Class<?> viewClass;
        public ViewParam viewParam;

        public PageSpec(Class<?> viewClass, ViewParam viewParam) {
            this.viewClass = viewClass;
            this.viewParam = viewParam;
        }
    }

    private int pendingRefreshCount;

    @SuppressLint("UseSparseArrays")
    private HashMap<String, BaseTabView> tabViews;
    private List<PageSpec> pageSpecs;
    private int primaryPosition;
    private ViewGroup container;
    private BaseTabView parentTabView;
    private int topPadding;
    private ArrayList<TabCategory> tabCategories;

    public TabPagerAdapter(List<PageSpec> pageSpecs, ArrayList<TabCategory> tabCategories) {
        this.pageSpecs = pageSpecs;
        this.tabCategories = tabCategories;
        this.tabViews = new HashMap<>();
    }

    /**
     * 返回页数
     */
    @Override
    public int getCount() {
        return pageSpecs == null ? 0 : pageSpecs.size();
    }

    /**
     * 判断view是否就是该页对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 初始化view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        // pageSpecs and tabCategories are read by the same index, so both lists must stay aligned.
        PageSpec page = pageSpecs.get(position);
        BaseTabView view = null;
        String tabKey = tabCategories.get(position).getTab_key();
        String tabId = tabCategories.get(position).getTab_id();
        // The "samecity" view is cached under its tab_id and every other view under its tab_key;
        // destroyItem must look views up with the same key.
        if ("samecity".equals(tabId) && tabViews.containsKey(tabId)) {
            view = tabViews.get(tabId);
        } else if (tabViews.containsKey(tabKey)) {//其他tab按tab_key缓存view
            view = tabViews.get(tabKey);
        } else {
            view = ViewFactory.createTabView(container.getContext(), page.viewClass, page.viewParam);
            view.setViewParam(page.viewParam);
            view.setParentView(parentTabView);

            // The primary page always loads; other pages load only if not yet loaded.
            if (position == primaryPosition)
                view.loadData();
            else if (!view.loaded)
                view.loadData();

            if ("samecity".equals(tabId)) {
                tabViews.put(tabId, view);
            } else {
                tabViews.put(tabKey, view);
            }
        }
        if (!"feed".equals(tabId))//feed页不设置topPadding
            view.setPadding(0, topPadding, 0, 0);

        // A cached view can still be attached to the container, and adding a view that already has
        // a parent throws.
        if (container.indexOfChild(view) == -1) {
            container.addView(view);
        }
        return view;
    }

    /**
     * 销毁view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in tabViews and is reused by instantiateItem.
        if (!CollectionUtils.isEmpty(tabCategories) && position >= 0 && position < tabCategories.size()) {
            String tabId = tabCategories.get(position).getTab_id();
            if ("samecity".equals(tabId)) {
                try {
                    container.removeView(tabViews.get("samecity"));
                } catch (Exception e) {
                    IKLog.debug(e.getMessage());
                }
            } else {
                try {
                    container.removeView(tabViews.get(tabCategories.get(position).getTab_key()));
                } catch (Exception e) {
                    IKLog.debug(e.getMessage());
                }
            }
        }
    }

    /**
     * 返回tab标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // Empty title when there are no categories.
        if (tabCategories != null && tabCategories.size() != 0) {
            title = tabCategories.get(position).getTab_title();
        }
        return title;
    }

    /**
     * 刷新数据
     */
    @Override
    public void notifyDataSetChanged() {
        pendingRefreshCount = getCount();
        super.notifyDataSetChanged();
    }

    /**
     * 强制刷新option，这样就会再完全删除，重新创建
     */
    @Override
    public int getItemPosition(Object object) {
        // Each notifyDataSetChanged sets this to the page count, so the next that many calls
        // return POSITION_NONE and every existing page is removed and rebuilt; later calls fall
        // back to the default.
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;//返回POSITION_NONE就会强制刷新item
        }
        return super.getItemPosition(object);
    }

    /**
     * The space every page but the feed keeps above its content (the tab bar's height).
     */
    public void setTopPadding(float topPadding) {
        this.topPadding = (int) topPadding;
    }

    /**
     * The page in front: it loads when it is made; takes effect for pages made after this call.
     */
    public void setDefaultIndex(int defaultIndex) {
        this.primaryPosition = defaultIndex;
    }

    /**
     * The page at position, or null when the pager has not made it yet.
     */
    public BaseTabView getTabView(int position) {
        if (tabViews == null || tabCategories == null || position < 0 || position >= tabCategories.size()) {
            return null;
        }
        String tabId = tabCategories.get(position).getTab_id();
        if ("samecity".equals(tabId)) {
            return tabViews.get(tabId);
        }
        return tabViews.get(tabCategories.get(position).getTab_key());
    }

    /**
     * The page at position comes to the front: it loads its data again and is shown; every other
     * page is hidden.
     */
    public void selectTab(int position) {
        primaryPosition = position;
        BaseTabView tabView = getTabView(position);
        if (tabView != null) {
            try {
                tabView.loadData();
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }
        }
        int count = tabCategories == null ? 0 : tabCategories.size();
        for (int i = 0; i < count; i++) {
            BaseTabView view = getTabView(i);
            if (view == null) {
                continue;
            }
            try {
                if (i == position) {
                    view.onTabShow();
                } else {
                    view.onTabHide();
                }
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }
        }
    }

    /**
     * The page in front is tapped again in the tab bar.
     */
    public void reselectTab(int position) {
        BaseTabView tabView = getTabView(position);
        if (tabView != null) {
            tabView.onTabReselected();
        }
    }

    /**
     * The host leaves the screen: every page made so far pauses.
     */
    public void pauseAll() {
        if (tabViews == null) {
            return;
        }
        for (BaseTabView view : tabViews.values()) {
            if (view != null) {
                view.onTabPause();
            }
        }
    }

    /**
     * The host comes back: the page at position resumes.
     */
    public void resumeTab(int position) {
        BaseTabView tabView = getTabView(position);
        if (tabView != null) {
            tabView.onTabResume();
        }
    }

    /**
     * The host becomes visible again after stopAll(): the page in front resumes (the others stay
     * paused until they are selected).
     */
    public void startAll() {
        resumeTab(primaryPosition);
    }

    /**
     * The host is no longer visible: every page made so far pauses.
     */
    public void stopAll() {
        pauseAll();
    }
}
