/*
 * Holds one process-wide media list, created on the first getInstance call through the lazy holder
 * class. setItems copies into its own list. getItems hands out that list itself, first clearing
 * every item's selection and disable flags when asked. clear() unsubscribes any pending
 * subscription and drops the list.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import java.util.ArrayList;
import java.util.List;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;

import rx.Subscription;

/**
 * 缓存相册媒体列表的单例。
 */
public class GalleryMediaCache {

    List<GalleryMediaItem> items;


    private GalleryMediaCache() {

    }
    
    private static class Holder{
        private static final GalleryMediaCache INSTANCE= new GalleryMediaCache();
    }

    public static final GalleryMediaCache getInstance() {
        return Holder.INSTANCE;
    }

    public List<GalleryMediaItem> getItems(boolean reSelect) {
        // The flags are reset on the shared item objects, so any adapter still bound to these
        // items sees them unselected too.
        if (reSelect) {
            if (!CollectionUtils.isEmpty(items)) {
                for (GalleryMediaItem item : items) {
                    if (item != null) {
                        item.isSelected = false;
                        item.disable = false;
                    }
                }
            }
        }
        return items;
    }

    public void setItems(List<GalleryMediaItem> items) {
        // A null or empty input is ignored and the previous contents stay.
        if (!CollectionUtils.isEmpty(items)) {
            if (this.items == null) {
                this.items = new ArrayList<GalleryMediaItem>();
            }
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public void clear() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    private Subscription subscription;
}
