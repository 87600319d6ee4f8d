/*
 * Backs the home recommendation player with recommended feeds, paged by offset and fetched with
 * the current location. When built for the home recommendation link, it requests the first page at
 * once. Later pages load when getFeedAt is asked for an index past the end while the viewer is
 * within six items of it. The inherited currentPosition counts consecutive attempts against
 * maxRetries, and the inherited loaded flag marks a request in flight.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.HallRecommendFeedResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

/**
 * @Description: 首页推荐
 */
public class HallRecommendFeedModel extends BaseShortVideoPlayerModel {
    /**
     * Index of the last feed returned by getFeedAt; the near-end check measures from it.
     */
    private int lastPosition = 0;
    private String feedLinkFrom;
    private boolean hasMore = true;
    private int pageSize = 20;
    private final int maxRetries = 3;/*首页动态刷新请求最大尝试次数*/

    public HallRecommendFeedModel(FeedUserInfoModel feed, String feedLinkFrom) {
        super(feed);
        this.feed = feed;
        this.feedLinkFrom = feedLinkFrom;
        // For any other source no request starts here, and getFeedAt never fetches while the list
        // is empty.
        if (!StringUtils.isEmpty(feedLinkFrom) && "homeRecommend".equals(feedLinkFrom)) {
            requestHallRecommend();
        }
    }

    private void requestHallRecommend() {
        // Counts this attempt. The counter starts at 0, so attempts 1, 2 and 3 run; after a third
        // failure, 3 < 3 is false and retrying stops.
        currentPosition++;
        loaded = true;
        String m_longitude = GeoLocation.getInstance().longitude;
        String m_latitude = GeoLocation.getInstance().latitude;
        // Offset 0 asks for the first page. Latitude and longitude are read from the shared
        // GeoLocation when the request is made.
        FeedCtrl.getHallRecommendFeeds(m_latitude, m_longitude, 0, pageSize, null, new HttpCallback<ObjectResponse<HallRecommendFeedResultModel>>() {
            @Override
            public void handleResponse(ObjectResponse<HallRecommendFeedResultModel> rsp) {
                loaded = false;
                // A null response, a false success flag or missing data is treated as a failure
                // and retried exactly as in onFail.
                if (rsp == null || !rsp.success || rsp.getData() == null) {
                    if (currentPosition < maxRetries) {
                        requestHallRecommend();
                    }
                    return;
                }
                HallRecommendFeedResultModel hotFeedTopResultModel = rsp.getData();
                if (hotFeedTopResultModel != null && hotFeedTopResultModel.feeds != null && !CollectionUtils.isEmpty(hotFeedTopResultModel.feeds)) {
                    feeds.addAll(hotFeedTopResultModel.feeds);
                }
                // Reset after any usable response, even one with no feeds, so the next page starts
                // with a fresh three attempts.
                currentPosition = 0;
            }

            @Override
            public void onFail(int code, String msg) {
                loaded = false;
                if (currentPosition < maxRetries) {
                    requestHallRecommend();
                }
            }
        }).subscribe(new DefaultSubscriber("ShortVideoPlayActivity getHallRecommendFeedsData()"));
    }

    /**
     * 获取更多的feed，在首页精选推荐中，上划过程不会实时加载，等到上划结束时即到了最后一个才会去请求
     */
    private void requestMoreHallRecommend() {
        if (feeds == null) {
            return;
        }
        // lastPosition is the last position returned by getFeedAt, so this holds once the user is
        // within six feeds of the end.
        if ((feeds.size() - lastPosition) <= 6 && !loaded) {
            // Shares the attempt counter with the first request, so retries for later pages are
            // also capped at three.
            currentPosition++;
            loaded = true;
            if (hasMore) {
                String m_longitude = GeoLocation.getInstance().longitude;
                String m_latitude = GeoLocation.getInstance().latitude;
                // The current list size is the offset: with 20 items, the next request starts at
                // item 20 and asks for pageSize (20) more.
                FeedCtrl.getHallRecommendFeeds(m_latitude, m_longitude, feeds.size(),
                        pageSize, null, new HttpCallback<ObjectResponse<HallRecommendFeedResultModel>>() {
                            @Override
                            public void handleResponse(ObjectResponse<HallRecommendFeedResultModel> rsp) {
                                loaded = false;
                                if (rsp == null || !rsp.success || rsp.getData() == null) {
                                    if (currentPosition < maxRetries) {
                                        // A retry goes back through the near-end check, so it is
                                        // sent only while the viewer is still within six items of
                                        // the end.
                                        requestMoreHallRecommend();
                                    }
                                    return;
                                }
                                HallRecommendFeedResultModel hotFeedTopResultModel = rsp.getData();
                                if (hotFeedTopResultModel != null && hotFeedTopResultModel.feeds != null && !CollectionUtils.isEmpty(hotFeedTopResultModel.feeds)) {
                                    feeds.addAll(hotFeedTopResultModel.feeds);
                                }
                                currentPosition = 0;
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                loaded = false;
                                if (currentPosition < maxRetries) {
                                    requestMoreHallRecommend();
                                }
                            }
                        }).subscribe(new DefaultSubscriber("ShortVideoPlayActivity getHallRecommendFeedsData()"));
            }
        }
    }

    @Override
    public FeedUserInfoModel getFeedAt(int position) {
        FeedUserInfoModel model = null;
        if (!CollectionUtils.isEmpty(feeds)) {
            if (position >= 0 && position < feeds.size()) {
                feed = feeds.get(position);
                model = feed;
                lastPosition = position;
            } else {
                // An index out of range returns null and may start a page load; an empty list
                // returns null without any load.
                requestMoreHallRecommend();
            }
        }
        return model;
    }

    @Override
    public String getTypeName() {
        // Returns one fixed tag for the home recommendation source and "url" for every other
        // source, including null.
        return (!StringUtils.isEmpty(feedLinkFrom) && "homeRecommend".equals(feedLinkFrom)) ? "1C2076736E3D02B6" : "url";
    }

    @Override
    public void sendViewCount() {
        if (feed != null) {
            // Reports the current feed's view with the fixed value "6", and both callbacks ignore
            // the result.
            FeedCtrl.viewFeed(feed.uid, feed.feedId, "6", feed.tokenId, new HttpCallback<ObjectResponse<BaseModel>>() {

                @Override
                public void handleResponse(ObjectResponse<BaseModel> rsp) {
                }

                @Override
                public void onFail(int code, String msg) {
                }
            }).subscribe(new DefaultSubscriber("ShortVideoPlayerTopicModelImpl sendFeedViewCount()"));
        }
    }
}
