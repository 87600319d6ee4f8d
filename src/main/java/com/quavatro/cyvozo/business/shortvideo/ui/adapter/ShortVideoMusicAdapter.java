/*
 * Pager adapter whose pages come from a list of fragments and whose tab titles come from a
 * parallel list of tab categories at the same index. The page count follows the fragment list
 * only. The category list therefore needs at least as many entries, or getPageTitle fails with an
 * index error. Both lists are kept as passed in, not copied.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoMusicAdapter extends FragmentStatePagerAdapter {

    private List<TabCategory> tabCategories;

    private List<Fragment> fragments;

    public ShortVideoMusicAdapter(FragmentManager manager, ArrayList<Fragment> fragments,
                                  ArrayList<TabCategory> categories) {
        super(manager);
        this.fragments = fragments;
        this.tabCategories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabCategories.get(position).getTab_title();
    }
}
