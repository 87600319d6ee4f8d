/*
 * Process-wide holder for the feed label list and the selected label's index, created lazily by
 * getInstance. Lookups tolerate an empty list or an index past its end, returning an empty name,
 * null or -1 instead of throwing; HomeContentNetManager reads the selected tag id for every feed
 * request.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;

import java.util.ArrayList;

public class HomeFeedLabelCache {
    private ArrayList<HomeFeedLabelModel> labels;
    private static HomeFeedLabelCache instance;
    /**
     * Not bounded by setSelectedIndex; each reader checks it against the current list size.
     */
    private int selectedIndex = 0;

    public HomeFeedLabelCache() {
        labels = new ArrayList<>();
    }

    public static HomeFeedLabelCache getInstance() {
        if (instance == null) {
            synchronized (HomeFeedLabelCache.class) {
                if (instance == null) {
                    instance = new HomeFeedLabelCache();
                }
            }
        }
        return instance;
    }

    public void setLabels(ArrayList<HomeFeedLabelModel> labels) {
        // Keeps the caller's list itself, so later changes to that list show through here.
        this.labels = labels;
    }

    public ArrayList<HomeFeedLabelModel> getLabels() {
        return labels;
    }

    public String getTagName(int i) {
        return CollectionUtils.isEmpty(labels) ? "" : labels.size() > i ? labels.get(i).tag_name : "";//注意一下，可能为空哦。
    }

    public boolean hasLabels() {
        return !CollectionUtils.isEmpty(labels);
    }

    public void setSelectedIndex(int currentSelectTab) {
        selectedIndex = currentSelectTab;
    }

    public HomeFeedLabelModel getSelectedLabel() {
        return (!CollectionUtils.isEmpty(labels) && selectedIndex < labels.size()) ? labels.get(selectedIndex) : null;
    }
    public int getSelectedTagId(){
        // Example: with 3 labels and index 5 this returns -1, which fetchContent then sends as
        // tagid.
        return (!CollectionUtils.isEmpty(labels) && selectedIndex < labels.size()) ? labels.get(selectedIndex).tagid : -1;
    }

}
