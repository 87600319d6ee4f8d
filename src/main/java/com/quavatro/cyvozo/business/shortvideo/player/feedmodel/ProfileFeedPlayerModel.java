/*
 * Player model over a list of profile feeds that is copied at construction, with getFeedAt also
 * moving the current feed to the requested index. sendViewCount reports a view for whatever feed
 * is current through FeedCtrl.viewFeed, using the fixed argument "4" and the feed's tokenId. The
 * type name comes from ShortVideoFeedUtils.getEnterTag with 11, the same value the factory maps to
 * this model.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

public class ProfileFeedPlayerModel extends BaseShortVideoPlayerModel {


    public ProfileFeedPlayerModel(FeedUserInfoModel feed, List<FeedUserInfoModel> profileFeeds) {
        super(feed);
        // The feeds are copied into the base list, so later changes to the caller's list don't
        // show here; an empty input leaves the list empty, and getFeeds then falls back to the
        // single feed.
        if (!CollectionUtils.isEmpty(profileFeeds)) feeds.addAll(profileFeeds);
    }

    @Override
    public void sendViewCount() {
        if (feed == null) return;
        // The callback ignores both success and failure, and the request is subscribed at once
        // with a DefaultSubscriber.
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
        // A valid index replaces feed, so getCurrentFeed and sendViewCount then use the new feed;
        // an invalid index returns null and leaves feed unchanged. For example, with three feeds
        // getFeedAt(2) makes the third feed current, while getFeedAt(3) returns null.
        if (!CollectionUtils.isEmpty(feeds) && position >= 0 && position < feeds.size()) {
            feed = feeds.get(position);
        } else  {
            return null;
        }
        return feed;
    }

    @Override
    public String getTypeName() {
        return ShortVideoFeedUtils.getEnterTag(11, feed);
    }
}
