package com.quavatro.cyvozo.business.audio.favorite.pojo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

/**
 * One page of the user's favorite rooms.
 */
public class FavoriteMyList extends BaseModel {

    public List<LiveModel> live;
}
