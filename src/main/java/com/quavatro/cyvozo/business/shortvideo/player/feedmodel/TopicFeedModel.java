/*
 * Plays a fixed, caller-supplied feed list for the topic detail page or the nearby tab, with no
 * paging. fromType only decides the name that getTypeName reports.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

/**
 * @Description: 话题详情页和附近tab对应的集锦列表，ShortVideoPlayerBaseModel实现类
 */
public class TopicFeedModel extends BaseShortVideoPlayerModel {
    private int fromType;             // 集锦来源，8-话题详情页，9-附近tab

    public TopicFeedModel(FeedUserInfoModel feed, List<FeedUserInfoModel> feedUserInfoModels, int fromType) {
        super(feed);
        this.fromType = fromType;
        if (!CollectionUtils.isEmpty(feedUserInfoModels)) {
            // Items are appended to the inherited list, so the caller's list object itself is not
            // held.
            feeds.addAll(feedUserInfoModels);
        }
    }

    @Override
    public void sendViewCount() {
        if (feed != null) {
            // Reports the current feed's view with the fixed value "5", ignoring both the response
            // and any failure.
            FeedCtrl.viewFeed(feed.uid, feed.feedId, "5", feed.tokenId, new HttpCallback<ObjectResponse<BaseModel>>() {
                @Override
                public void handleResponse(ObjectResponse<BaseModel> rsp) {
                }

                @Override
                public void onFail(int code, String msg) {
                }
            }).subscribe(new DefaultSubscriber("ShortVideoPlayerTopicModelImpl sendFeedViewCount()"));
        }
    }

    @Override
    public FeedUserInfoModel getFeedAt(int position) {
        FeedUserInfoModel model = null;
        // Returns null for an empty list or any index outside 0 to size-1, and never fetches more.
        if (!CollectionUtils.isEmpty(feeds) && position >= 0 && position < feeds.size()) {
            feed = feeds.get(position);
            model = feed;
        }
        return model;
    }

    @Override
    public String getTypeName() {
        String enter = "";
        // Sources 8 and 9 map to their tags, and any other value gives an empty string.
        switch (fromType) {
            case 8:
                enter = "FUJINABCD_video";
                break;

            case 9:
                enter = "feed_fujin";
                break;

            default:
                break;
        }
        return enter;
    }
}
