package com.quavatro.cyvozo.business.audio.favorite.pojo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Answer to adding or removing a favorite room: the state now stored.
 */
public class FavoriteSetState extends BaseModel {

    public int state;
}
