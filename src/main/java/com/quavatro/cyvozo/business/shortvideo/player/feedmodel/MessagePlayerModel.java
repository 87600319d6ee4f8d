/*
 * Player model for a single feed with no list: getFeedAt returns that same feed for any position,
 * and the type name is fixed to "mess".
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;

public class MessagePlayerModel extends BaseShortVideoPlayerModel {

    public MessagePlayerModel(FeedUserInfoModel feed) {
        super(feed);
        this.feed = feed;
    }

    @Override
    public FeedUserInfoModel getFeedAt(int position) {
        return feed;
    }

    @Override
    public String getTypeName() {
        return "mess";
    }
}
