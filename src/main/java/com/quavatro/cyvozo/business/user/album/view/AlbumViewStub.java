/*
 * Implements each AlbumView callback with an empty body, so an AlbumView can be supplied where
 * album loads, deletions, additions and replacements need no reaction.
 */
package com.quavatro.cyvozo.business.user.album.view;

import com.quavatro.cyvozo.business.user.album.AlbumContract.AlbumView;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;

import java.util.ArrayList;

public class AlbumViewStub implements AlbumView{
    @Override
    public void onAlbumLoaded(ArrayList<AlbumItem> data) {
    }

    @Override
    public void onPhotoDeleted() {
    }

    @Override
    public void onPhotoAdded(String url, int state) {
    }

    @Override
    public void onPhotoReplaced(String url, int state) {
    }
}
