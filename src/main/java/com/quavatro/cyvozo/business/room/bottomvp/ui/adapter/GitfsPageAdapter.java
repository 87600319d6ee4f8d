/*
 * Pages a fixed list of already-built views in a ViewPager, taking each page's title from
 * tabTitles at the same index.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GitfsPageAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private String[] tabTitles;
    public GitfsPageAdapter(ArrayList<View> views, String[] tabTitles) {
        this.views = views;
        this.tabTitles = tabTitles;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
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
    public CharSequence getPageTitle(int position) {
        // tabTitles needs at least as many entries as views, since it is indexed by position
        // directly.
        return tabTitles[position];
    }
}
