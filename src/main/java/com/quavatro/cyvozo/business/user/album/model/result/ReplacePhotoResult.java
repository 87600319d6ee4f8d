package com.quavatro.cyvozo.business.user.album.model.result;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer of an album change; state of the photo.
 */
public class ReplacePhotoResult extends BaseModel {
    public int state;
}
