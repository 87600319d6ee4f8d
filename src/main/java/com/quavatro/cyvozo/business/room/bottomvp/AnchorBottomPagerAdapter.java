/*
 * Serves a fixed list of item views as ViewPager pages, where each page object is the view itself,
 * so isViewFromObject is an identity check. Calling notifyDataSetChanged forces every current page
 * to be rebuilt instead of kept.
 */
package com.quavatro.cyvozo.business.room.bottomvp;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AnchorBottomPagerAdapter extends PagerAdapter {

    /**
     * Counts how many upcoming getItemPosition calls still answer POSITION_NONE. With three views,
     * a refresh makes the next three calls report each page as removed.
     */
    private int pendingRefreshCount = 0;
    private List<BaseItemView> views;

    public AnchorBottomPagerAdapter(List<BaseItemView> baseItemViews) {
        this.views = baseItemViews;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public void notifyDataSetChanged() {
        pendingRefreshCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
