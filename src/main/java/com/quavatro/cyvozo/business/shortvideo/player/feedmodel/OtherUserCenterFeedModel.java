/*
 * Pages through the feeds owned by the current feed's uid, starting from the caller's list and
 * asking for older items by the last item's ctime. Every selected feed is shown with the given
 * user's portrait and nickname. init and out-of-range lookups both call requestMoreFeeds, which
 * fetches only near the end and only when nothing is loading. A single shared callback appends
 * each page and retries through the same method.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.OtherDynamicResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

/**
 * @Description: 他人个人中心里视频集锦对应的ShortVideoPlayerModel实现类
 */
public class OtherUserCenterFeedModel extends BaseShortVideoPlayerModel {
    private boolean hasMore = true;
    private int lastPosition = 0;
    private UserModel userModel;

    /**
     * Shared by every request. The inherited currentPosition counts consecutive attempts, and
     * retries stop once it reaches 10.
     */
    private HttpCallback<ObjectResponse<OtherDynamicResultModel>> responseCallback = new HttpCallback<ObjectResponse<OtherDynamicResultModel>>() {

        @Override
        public void handleResponse(ObjectResponse<OtherDynamicResultModel> rsp) {
            loaded = false;
            if (rsp == null || !rsp.success || rsp.getData() == null) {
                if (currentPosition < 10) {
                    requestMoreFeeds();
                }
                return;
            }
            OtherDynamicResultModel result = rsp.getData();
            hasMore = result.has_more;
            // An empty page that still reports more data asks again, within the same 10-attempt
            // cap. The last item is unchanged, so the same ctime cursor is sent.
            if (CollectionUtils.isEmpty(result.feeds)) {
                if (hasMore && currentPosition < 10) {
                    requestMoreFeeds();
                }
            } else {
                feeds.addAll(result.feeds);
                // Only a non-empty page resets the attempt counter.
                currentPosition = 0;
            }
        }

        @Override
        public void onFail(int code, String msg) {
            loaded = false;
            if (currentPosition < 10) {
                requestMoreFeeds();
            }
        }
    };

    public OtherUserCenterFeedModel(FeedUserInfoModel feed, List<FeedUserInfoModel> feedList,
                                    UserModel userModel) {
        super(feed);
        // Holds the caller's list by reference, so pages appended here also grow that list.
        feeds = feedList;
        this.userModel = userModel;
    }

    @Override
    public void init(int fromType) {
        super.init(fromType);
        currentPosition = 0;
        requestMoreFeeds();
    }

    @Override
    public FeedUserInfoModel getFeedAt(int position) {
        FeedUserInfoModel model = null;
        if (!CollectionUtils.isEmpty(feeds)) {
            if (position >= 0 && position < feeds.size()) {
                feed = feeds.get(position);
                if (userModel != null) {
                    // Writes the given user's portrait and nickname into the shared list item
                    // itself every time that item is selected.
                    feed.portrait = userModel.getPortrait();
                    feed.nickname = userModel.nick;
                }
                lastPosition = position;
                model = feed;
            } else {
                requestMoreFeeds();
            }
        }
        return model;
    }

    @Override
    public String getTypeName() {
        return "otheruc";
    }

    @Override
    public void sendViewCount() {
        if (feed != null) {
            FeedCtrl.viewFeed(feed.uid, feed.feedId, "2", feed.tokenId, null)
                    .subscribe(new DefaultSubscriber("ShortVideoPlayerPersonalCenterModelImpl sendFeedViewCount()"));
        }
    }

    private void requestMoreFeeds() {
        if (feeds == null) {
            return;
        }
        // With 30 feeds, lastPosition 24 gives 6 and fetches, while 23 gives 7 and waits.
        if ((feeds.size() - lastPosition) <= 6 && !loaded) {
            currentPosition++;
            loaded = true;
            if (hasMore) {
                // Needs a non-null current feed and at least one item, because it reads feed.uid
                // and the last item's ctime; each page asks for 20 items.
                FeedCtrl.getOwnerDynamics(
                        feed.uid,
                        feeds.get(feeds.size() - 1).ctime,
                        20,
                        1,
                        responseCallback).
                        subscribe(new DefaultSubscriber("ShortVideoPlayerBaseModelImpl getFeedsByUid()"));
            }
        }
    }
}
