/*
 * Process-wide holder for the recommendation tags and two tab indexes, reached through a lazily
 * created singleton. Lookups by position fall back to an empty name or null when the list is empty
 * or too short, so callers need not check the size first.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;

import java.util.ArrayList;

/**
 * 保存推荐标签数据，当前TAB等信息
 */
public class HomeRecommendTagStore {

    private static HomeRecommendTagStore instance;

    private ArrayList<HomeRecommendTagModel> tags = new ArrayList<>();
    private int currentTab = 0;
    private int currentSelectTab = 0;

    /**
     * The lock is taken only while no instance exists, and the second check stops two threads that
     * both passed the first check from each creating one.
     */
    public static HomeRecommendTagStore getInstance() {
        if (instance == null) {
            synchronized (HomeRecommendTagStore.class) {
                if (instance == null) {
                    instance = new HomeRecommendTagStore();
                }
            }
        }

        return instance;
    }

    public void setTags(ArrayList<HomeRecommendTagModel> tags) {
        // Keeps the caller's list itself, so a later clearTags empties that same list.
        this.tags = tags;
    }

    public ArrayList<HomeRecommendTagModel> getTags() {
        return this.tags;
    }


    public String getTagName(int position) {
        // With three tags, position 3 or higher returns an empty string, as does any position when
        // tags is null or empty.
        return CollectionUtils.isEmpty(this.tags) ? "" : this.tags.size() > position ? this.tags.get(position).tag_name : "";

    }

    public boolean hasTags() {
        return !CollectionUtils.isEmpty(this.tags);
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;

    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentSelectTab(int currentSelectTab) {
        this.currentSelectTab = currentSelectTab;
    }

    public HomeRecommendTagModel getCurrentSelectTag() {
        // Uses currentSelectTab, not currentTab; gives null when there are no tags or the index is
        // past the end.
        return (CollectionUtils.isEmpty(tags) || currentSelectTab >= tags.size()) ? null : tags.get(currentSelectTab);
    }


    public void clearTags() {
        if (tags != null) tags.clear();
    }
}
