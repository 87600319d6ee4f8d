package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;


/**
 * One entry of the followed users feed; a live entry carries the room it is in.
 */
public class FollowUserInfo {

    public String type;
    public LiveModel live;
}
