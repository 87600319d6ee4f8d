package com.quavatro.cyvozo.business.audio.favorite.pojo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer to notifying the users who added the room to their favorites.
 */
public class FavoriteLiveNotice extends BaseModel {
}
