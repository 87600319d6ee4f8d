package com.quavatro.cyvozo.business.user.album;

import com.quavatro.cyvozo.business.user.album.model.AlbumItem;

import java.util.ArrayList;

/**
 * What the album presenter tells the page that shows the album.
 */
public final class AlbumContract {

    private AlbumContract() {
    }

    public interface AlbumView {

        void onAlbumLoaded(ArrayList<AlbumItem> data);

        void onPhotoDeleted();

        /** state: 1 passed review, 0 waits for it */
        void onPhotoAdded(String url, int state);

        void onPhotoReplaced(String url, int state);
    }
}
