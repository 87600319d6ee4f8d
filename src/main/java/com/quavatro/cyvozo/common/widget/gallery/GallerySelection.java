/*
 * Process-wide holder of the gallery's media list, shared through a lazily created singleton.
 * getItems can clear each item's selection and disable flags before handing out the list, setItems
 * copies a new list in, and release unsubscribes any held subscription and drops the list.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;

public class GallerySelection {

    /**
     * The instance is created on the first getInstance call, because class initialization of the
     * holder runs once.
     */
    private static class InstanceHolder {
        private static final GallerySelection INSTANCE = new GallerySelection();
    }

    public static final GallerySelection getInstance() {
        return GallerySelection.InstanceHolder.INSTANCE;
    }

    List<GalleryMediaItem> items;
    private Subscription subscription;

    private GallerySelection() {
    }

    /**
     * Returns the shared list itself, not a copy, and gives null before any items are set or after
     * release.
     */
    public List<GalleryMediaItem> getItems(boolean reset) {
        if(reset && !CollectionUtils.isEmpty(this.items)) {
            Iterator<GalleryMediaItem> iterator = this.items.iterator();

            while(iterator.hasNext()) {
                GalleryMediaItem item = iterator.next();
                if(item != null) {
                    item.isSelected = false;
                    item.disable = false;
                }
            }
        }

        return this.items;
    }

    public void setItems(List<GalleryMediaItem> galleryItems) {
        // Null or empty input leaves the current items untouched rather than clearing them.
        if(!CollectionUtils.isEmpty(galleryItems)) {
            if(this.items == null) {
                this.items = new ArrayList();
            }

            this.items.clear();
            this.items.addAll(galleryItems);
        }

    }

    public void release() {
        if(this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }

        if(this.items != null) {
            this.items.clear();
            this.items = null;
        }
    }
}
