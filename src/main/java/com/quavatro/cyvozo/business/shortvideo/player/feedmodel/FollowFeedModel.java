/*
 * Supplies the short-video player with a feed list that starts from the caller's items and grows
 * by time-based pages. The paging cursor and the more-data flag come from the static initial
 * values, which must be set before construction. After that, each instance keeps its own copies
 * and updates them from every successful page. Both init and any out-of-range getFeedAt lead to
 * requestMoreData. It fetches only when the viewer is near the end and no request is already in
 * flight.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.OtherDynamicResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

/**
 * @Description: 关注动态ShortVideoPlayerModel实现类
 */
public class FollowFeedModel extends BaseShortVideoPlayerModel {
    // 分页起始时间戳与是否还有更多，构造时读取
    public static long initialTimestamp;
    /**
     * Static, so one value is shared by every instance. Later writes affect only models built
     * afterwards, because the constructor copies both values into instance fields.
     */
    public static boolean initialHasMore;
    /**
     * Stops page requests from overlapping: set before a request is sent and cleared in both
     * callbacks.
     */
    private boolean loadingMore = false;
    private int lastPosition = 0;
    private long timestamp;
    private boolean hasMore;

    public FollowFeedModel(FeedUserInfoModel feed, List<FeedUserInfoModel> feedUserInfoModels) {
        super(feed);
        if (!CollectionUtils.isEmpty(feedUserInfoModels)) {
            feeds.addAll(feedUserInfoModels);
        }
        timestamp = initialTimestamp;
        hasMore = initialHasMore;
    }

    @Override
    public void init(int fromType) {
        super.init(fromType);
        currentPosition = 0;
        // Prefetches at once, so a starting list whose end is within six items of position 0 is
        // extended before the viewer reaches it.
        requestMoreData();
    }

    @Override
    public void sendViewCount() {
        if (feed != null) {
            // Reports the current feed's view with the fixed value "1" and ignores both the
            // response and any failure.
            FeedCtrl.viewFeed(feed.uid, feed.feedId, "1", feed.tokenId, new HttpCallback<ObjectResponse<BaseModel>>() {
                @Override
                public void handleResponse(ObjectResponse<BaseModel> rsp) {
                }

                @Override
                public void onFail(int code, String msg) {
                }
            }).subscribe(new DefaultSubscriber("ShortVideoPlayerFollowModelImpl sendFeedViewCount()"));
        }
    }

    @Override
    public FeedUserInfoModel getFeedAt(int position) {
        FeedUserInfoModel model = null;
        if (!CollectionUtils.isEmpty(feeds)) {
            if (position >= 0 && position < feeds.size()) {
                // Selecting an item also makes it the current feed that sendViewCount reports, and
                // records its index for the near-end check.
                feed = feeds.get(position);
                lastPosition = position;
                model = feed;
            } else {
                // A negative index or one past the end returns null and may start a page load; the
                // caller has to ask again once the page arrives.
                requestMoreData();
            }
        }
        return model;
    }

    @Override
    public String getTypeName() {
        return "follow";
    }

    private void requestMoreData() {
        // Fetches only within six items of the last selected index. With 20 feeds, lastPosition 14
        // gives 6 and fetches, while lastPosition 13 gives 7 and waits.
        if (feeds != null && (feeds.size() - lastPosition) <= 6) {
            if (hasMore && !loadingMore) {
                loadingMore = true;
                FeedCtrl.getFeedsSince(timestamp, 20, new HttpCallback<ObjectResponse<OtherDynamicResultModel>>() {

                    @Override
                    public void handleResponse(ObjectResponse<OtherDynamicResultModel> rsp) {
                        loadingMore = false;

                        if (rsp != null && rsp.getData() != null) {
                            OtherDynamicResultModel result = rsp.getData();
                            // A non-zero dm_error leaves timestamp and hasMore unchanged, so the
                            // same page is asked for on the next near-end lookup; nothing retries
                            // on its own.
                            if (result.dm_error == 0) {
                                hasMore = result.has_more;
                                timestamp = result.timestamp;
                                if (!CollectionUtils.isEmpty(result.feeds)) {
                                    feeds.addAll(result.feeds);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        loadingMore = false;
                    }
                }).subscribe(new DefaultSubscriber("ShortVideoPlayerFollowModelImpl::requestMoreData"));
            }
        }
    }
}
