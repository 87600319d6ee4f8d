/*
 * Holds a list of cover image strings and converts them into selectable items, where the first
 * non-blank image starts selected and the rest do not.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class LiveCreatorCover extends BaseModel {

    public ArrayList<String> images;

    public LiveCreatorCover() {
    }

    /**
     * Always returns a new list, empty when images is null or empty, so callers can iterate
     * without null checks.
     */
    public List<LiveCreatorCoverItem> toLiveCreatorCoverItemList() {
        List<LiveCreatorCoverItem> list = new ArrayList<LiveCreatorCoverItem>();
        if (CollectionUtils.isEmpty(images)) {
            return list;
        } else {
            // i counts only kept entries, so the first non-blank image is selected even after
            // blanks; e.g. ["", "a", "b"] yields a selected and b unselected.
            int i = 0;
            for (String coverImage : images) {
                // Blank strings produce no item at all.
                if (!StringUtils.isBlank(coverImage)) {
                    LiveCreatorCoverItem creatorCoverItem = new LiveCreatorCoverItem();
                    creatorCoverItem.image = coverImage;
                    if (i == 0) {
                        creatorCoverItem.selector = true;
                    } else {
                        creatorCoverItem.selector = false;
                    }
                    list.add(creatorCoverItem);
                    i++;
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "LiveCreatorCover{" +
                "images=" + images +
                '}';
    }

    /**
     * One cover choice; selector marks the preselected one.
     */
    public static class LiveCreatorCoverItem {
        public String image;
        public boolean selector;

        /**
         * Omits selector, so items differing only in selection print alike.
         */
        @Override
        public String toString() {
            return "LiveCreatorCoverItem{" +
                    "image='" + image + '\'' +
                    '}';
        }
    }

}
