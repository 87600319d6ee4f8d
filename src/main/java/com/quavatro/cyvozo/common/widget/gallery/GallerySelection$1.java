/*
 * Rx Action1 that assigns an emitted list straight to the selection's items, sharing the reference
 * instead of copying it; selection must be set before call runs.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import java.util.List;

import rx.functions.Action1;

class GallerySelection$1 implements Action1<List<GalleryMediaItem>> {
    GallerySelection selection;

    @Override
    public void call(List<GalleryMediaItem> mediaItems) {
        this.setItems(mediaItems);
    }

    public void setItems(List<GalleryMediaItem> mediaItems) {
        this.selection.items = mediaItems;
    }
}
