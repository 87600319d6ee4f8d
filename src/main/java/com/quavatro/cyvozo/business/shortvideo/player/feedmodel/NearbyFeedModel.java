/*
 * Plays a fixed list of nearby feeds given by the caller, with no paging, and reports each view
 * against the feed owner's id.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近集锦对应的ShortVideoPlayerModel实现类
 */
public class NearbyFeedModel extends BaseShortVideoPlayerModel {
    public NearbyFeedModel(int curFeedPosition, List<FeedUserInfoModel> feeds) {
        // Starts on the item at curFeedPosition, or on an empty FeedUserInfoModel when the list is
        // null or the index is too large. curFeedPosition must not be negative.
        super(feeds != null && curFeedPosition < feeds.size() ? feeds.get(curFeedPosition) : new FeedUserInfoModel());
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes to
        // it show up here.
        this.feeds = feeds == null ? new ArrayList<>() : feeds;
    }

    @Override
    public void sendViewCount() {
        if (feed != null) {
            // Reads owner_info from the current feed, so that feed must carry owner info. No
            // callback is passed with the value "0".
            FeedCtrl.viewFeed(feed.owner_info.id, feed.feedId, "0",
                    feed.tokenId, null)
                    .subscribe(new DefaultSubscriber("ShortVideoPlayerNearbyModelImpl sendFeedViewCount()"));
        }
    }

    @Override
    public FeedUserInfoModel getFeedAt(int position) {
        FeedUserInfoModel model = null;
        if (!CollectionUtils.isEmpty(feeds) && position >= 0 && position < feeds.size()) {
            feed = feeds.get(position);
            model = feed;
        }
        return model;
    }

    @Override
    public String getTypeName() {
        return "neigbor";
    }
}
