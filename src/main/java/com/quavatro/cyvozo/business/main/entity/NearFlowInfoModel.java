package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * One item of the nearby flow. The server sends a live room's fields for every flow type, so the
 * item is read as a live room, or turned into the feed user it stands for.
 */
public class NearFlowInfoModel extends LiveModel {

    public LiveModel toLiveModel() {
        return this;
    }

    public FeedUserInfoModel toFeedUserInfoModel() {
        FeedUserInfoModel feed = new FeedUserInfoModel();
        feed.owner_info = creator;
        if (creator != null) {
            feed.uid = creator.id;
            feed.nickname = creator.nick;
            feed.portrait = creator.portrait;
        }
        feed.liveId = id;
        feed.title = name;
        feed.desc = desc;
        feed.location = city;
        return feed;
    }
}
