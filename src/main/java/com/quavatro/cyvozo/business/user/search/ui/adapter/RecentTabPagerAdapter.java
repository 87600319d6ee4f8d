/*
 * Feeds a ViewPager one BaseTabView per page. PageSpec entries and tabCategories are parallel
 * lists indexed by page position. Views are cached by tab key, so destroyItem only detaches them
 * and a later instantiateItem re-adds the same view without reloading it. currentIndex decides
 * which page is loaded and shown when first created. selectTab reloads the chosen page, then calls
 * onShow on it and onHide on every other cached view.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.tabsdk.LiveTabManager;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentTabPagerAdapter extends PagerAdapter {

    private List<PageSpec> pages;
    private ArrayList<TabCategory> tabCategories;
    /**
     * Maps tab key to its view so views outlive detachment; nothing here removes entries.
     */
    private HashMap<String, BaseTabView> tabViews = new HashMap<>();
    private BaseTabView parentView;
    private ViewGroup container;
    /**
     * Only affects pages created after it is set, so setDefaultIndex must run before the pager
     * instantiates items.
     */
    private int currentIndex = 0;

    public RecentTabPagerAdapter(List<PageSpec> pages, ArrayList<TabCategory> tabCategories) {
        this.pages = pages;
        this.tabCategories = tabCategories;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        PageSpec pp = pages.get(position);
        BaseTabView view = null;
        String tabKey = tabCategories.get(position).getTab_key();
        String id = tabCategories.get(position).getTab_id();
        // A cached view is reused as is, with no new loadData or onShow.
        if (tabViews.containsKey(tabKey)) {
            view = tabViews.get(tabKey);
        } else {
            // A tab with id "live" first asks the LiveTabManager service for its view. It falls
            // back to ViewFactory when the service is absent or returns null.
            if ("live".equals(id)) {
                LiveTabManager manager = ServiceCenter.getService(LiveTabManager.class);
                if (manager != null) {
                    view = manager.createTabView(container.getContext());
                }
                if (view != null) {
                    view.setViewParam(pp.viewParam);
                    view.refresh();
                } else {
                    view = (BaseTabView) ViewFactory.createView(container.getContext(), pp.viewClass, pp.viewParam);
                    view.setViewParam(pp.viewParam);
                }
            } else {
                view = (BaseTabView) ViewFactory.createView(container.getContext(), pp.viewClass, pp.viewParam);
                view.setViewParam(pp.viewParam);
            }
            view.setParentView(parentView);
            // The current page loads and is shown at once; other pages load eagerly only when
            // lazyLoad is false.
            if (position == currentIndex) {
                view.loadData();
                view.onShow();
            } else {
                if (!view.lazyLoad) {
                    view.loadData();
                }
            }
            tabViews.put(tabCategories.get(position).getTab_key(), view);
        }

        // A cached view may still be attached, so it is added only if it is not already a child.
        if (container.indexOfChild(view) == -1) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        String tabKey = tabCategories.get(position).getTab_key();
        // Detaches the view but keeps it cached for reuse.
        container.removeView(tabViews.get(tabKey));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // Falls back to an empty title when the categories are null or empty.
        if (tabCategories != null && tabCategories.size() != 0) {
            title = tabCategories.get(position).getTab_title();
        }
        return title;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.currentIndex = defaultIndex;
    }

    public BaseTabView getTabView(int position) {
        // Returns null if either collection is null or no view has been built for that key yet.
        return tabViews != null && tabCategories != null ? tabViews.get(tabCategories.get(position).getTab_key()) : null;
    }

    /**
     * Pairs the view class with the parameters that ViewFactory needs to build one page.
     */
    public static class PageSpec {
        public Class<?> viewClass;
        public ViewParam viewParam;

        public PageSpec(Class<?> viewClass, ViewParam viewParam) {
            this.viewClass = viewClass;
            this.viewParam = viewParam;
        }
    }

    /**
     * Unlike first creation, selecting a tab always calls loadData, even for lazy views. Load
     * errors are printed so that visibility is still updated.
     */
    public void selectTab(int position) {
        BaseTabView baseTabView = getTabView(position);
        if (baseTabView != null) {
            try {
                baseTabView.loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateTabStates(position);
    }

    /**
     * 根据选择的tab下标，循环遍历通知选中的BaseTabView显示，其余的隐藏。
     *
     * @param position 选择的tab下标
     */
    private void updateTabStates(int position) {
        // With no categories there is nothing to show or hide.
        if (tabCategories == null || tabCategories.size() == 0) {
            return;
        }

        int count = tabCategories.size();
        for (int i = 0; i < count; i++) {
            BaseTabView baseTabView = getTabView(i);
            if (baseTabView != null) {
                try {
                    if (i == position) {
                        baseTabView.onShow();
                    } else {
                        baseTabView.onHide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
