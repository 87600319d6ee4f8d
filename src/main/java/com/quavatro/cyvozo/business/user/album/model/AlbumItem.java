package com.quavatro.cyvozo.business.user.album.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * A photo of the album; state 1 passed review, 0 waits for it.
 */
public class AlbumItem extends BaseModel {
    public String pic;
    public int state;

    public AlbumItem() {
    }

    public AlbumItem(String pic, int state) {
        this.pic = pic;
        this.state = state;
    }
}
