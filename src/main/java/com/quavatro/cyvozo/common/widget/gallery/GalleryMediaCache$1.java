/*
 * Rx action that stores each emitted media list into its galleryCache's items, replacing the
 * previous reference.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import java.util.List;

import rx.functions.Action1;

class GalleryMediaCache$1 implements Action1<List<GalleryMediaItem>> {
    GalleryMediaCache galleryCache;

    @Override
    public void call(List<GalleryMediaItem> mediaItems) {
        this.galleryCache.items = mediaItems;
    }
}
