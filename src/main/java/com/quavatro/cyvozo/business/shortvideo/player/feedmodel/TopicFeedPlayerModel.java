/*
 * Player model over a topic's feed list that is copied at construction; moving through it with
 * getFeedAt changes which feed counts as current. sendViewCount posts a view for the current feed
 * through FeedCtrl.viewFeed with the argument "4", ignoring the reply, and the type name comes
 * from ShortVideoFeedUtils.getEnterTag with 12, the factory's value for this model.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

public class TopicFeedPlayerModel extends BaseShortVideoPlayerModel {


    public TopicFeedPlayerModel(FeedUserInfoModel feed, List<FeedUserInfoModel> feedTopicList) {
        super(feed);
        // When feedTopicList is empty, the base list stays empty and getFeeds returns a one-item
        // list holding feed.
        if (!CollectionUtils.isEmpty(feedTopicList)) feeds.addAll(feedTopicList);
    }

    @Override
    public void sendViewCount() {
        if (feed == null) return;
        // Nothing happens when the request fails; the subscription starts the request right away.
        FeedCtrl.viewFeed(feed.uid, feed.feedId, "4", feed.tokenId, new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse baseResponse) {
                handleResponse((ObjectResponse<BaseModel>) baseResponse);
            }

            public void handleResponse(ObjectResponse<BaseModel> rsp) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        }).subscribe(new DefaultSubscriber("ShortVideoPlayerTopicModelImpl sendFeedViewCount()"));
    }

    @Override
    public FeedUserInfoModel getFeedAt(int position) {
        // An in-range index becomes the current feed and is returned; any other index returns null
        // without moving. For example, with two feeds getFeedAt(-1) and getFeedAt(2) both return
        // null.
        if (!CollectionUtils.isEmpty(feeds) && position >= 0 && position < feeds.size()) {
            feed = feeds.get(position);
        } else {
            return null;
        }
        return feed;
    }

    @Override
    public String getTypeName() {
        // Depends on the current feed, so the tag follows the last successful getFeedAt.
        return ShortVideoFeedUtils.getEnterTag(12, feed);
    }
}
