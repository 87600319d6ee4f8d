/*
 * Parses the album answer into pics, a list of AlbumItem, each holding a photo address and its
 * review state.
 */
package com.quavatro.cyvozo.business.user.album.model.result;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;

import java.util.ArrayList;

/**
 * Answer of the album request.
 */
public class GetAlbumResult extends BaseModel {
    public ArrayList<AlbumItem> pics;
}
