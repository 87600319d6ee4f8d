package com.quavatro.cyvozo.business.main.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the nearby hall: one tab view a category, built once and kept. The selected page
 * loads its data when it is built or first selected; pages and tabCategories are read by the same
 * position.
 */
public class RecentTabPagerAdapter extends PagerAdapter {

    private final List<PageItem> pages;
    private final ArrayList<TabCategory> tabCategories;
    private final SparseArray<BaseTabView> views = new SparseArray<>();
    private int selectedPosition;

    public RecentTabPagerAdapter(List<PageItem> pages, ArrayList<TabCategory> tabCategories) {
        this.pages = pages;
        this.tabCategories = tabCategories;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseTabView view = views.get(position);
        if (view == null) {
            PageItem item = pages.get(position);
            view = ViewFactory.createTabView(container.getContext(), item.viewClass, item.viewParam);
            views.put(position, view);
            if (position == selectedPosition) {
                load(view);
                view.onSelected();
            }
        }
        if (container.indexOfChild(view) == -1) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabCategories == null || position >= tabCategories.size() || tabCategories.get(position) == null
                ? "" : tabCategories.get(position).getTab_title();
    }

    /**
     * Takes effect for pages built after this call and for the next selection.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Loads the page the first time it is selected, then tells it it is selected.
     */
    public void onPageSelected(int position) {
        selectedPosition = position;
        BaseTabView view = views.get(position);
        if (view != null) {
            load(view);
            view.onSelected();
        }
    }

    /** Loads the page's data again. */
    public void refreshPage(int position) {
        BaseTabView view = views.get(position);
        if (view != null) {
            view.loaded = true;
            view.refresh();
        }
    }

    public void onPageResume(int position) {
        BaseTabView view = views.get(position);
        if (view != null) {
            view.onResume();
        }
    }

    public void onPagePause(int position) {
        BaseTabView view = views.get(position);
        if (view != null) {
            view.onPause();
        }
    }

    private static void load(BaseTabView view) {
        if (!view.loaded) {
            view.loaded = true;
            view.refresh();
        }
    }

    /**
     * One page: the tab view's class and the parameters it is built with.
     */
    public static class PageItem {
        public final Class<? extends BaseTabView> viewClass;
        public final ViewParam viewParam;

        public PageItem(Class<? extends BaseTabView> viewClass, ViewParam viewParam) {
            this.viewClass = viewClass;
            this.viewParam = viewParam;
        }
    }
}
