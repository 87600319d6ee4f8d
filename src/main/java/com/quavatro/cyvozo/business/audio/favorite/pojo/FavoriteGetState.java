package com.quavatro.cyvozo.business.audio.favorite.pojo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Whether the user has added the room to the favorites: state 1 added, 0 not.
 */
public class FavoriteGetState extends BaseModel {

    public int state;
}
