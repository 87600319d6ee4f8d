/*
 * Pages through the feeds owned by the current feed's uid, starting from the caller's list and
 * fetching older items by the last item's ctime. getFeedAt stamps each selected item with the
 * signed-in user's portrait and nickname. init and out-of-range lookups go through
 * requestMoreFeeds, which loads only near the end and only with nothing in flight. A shared
 * callback appends each page and retries up to a fixed limit.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.OtherDynamicResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

/**
 * @Description: 个人中心模块ShortVideoPlayerModel实现类
 */
public class UserCenterFeedModel extends BaseShortVideoPlayerModel {
    private boolean hasMore = true;
    private int lastPosition = 0;

    /**
     * The inherited currentPosition serves as an attempt counter. It rises by one for each request
     * sent and resets to 0 on a non-empty page, so retries stop after ten attempts in a row.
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
            // An empty page with has_more true asks again with the same ctime cursor, within the
            // same 10-attempt cap.
            if (CollectionUtils.isEmpty(result.feeds)) {
                if (hasMore && currentPosition < 10) {
                    requestMoreFeeds();
                }
            } else {
                feeds.addAll(result.feeds);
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

    public UserCenterFeedModel(FeedUserInfoModel feed, List<FeedUserInfoModel> feedList) {
        super(feed);
        // Keeps the caller's list itself, so later pages are appended to it as well.
        feeds = feedList;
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
                lastPosition = position;
                // The fields are refreshed from the current user on every selection; with no
                // signed-in user, the item keeps its own values.
                if (UserManager.getInstance().getCurrentUser() != null) {
                    feed.portrait = UserManager.getInstance().getCurrentUser().getPortrait();
                    feed.nickname = UserManager.getInstance().getCurrentUser().nick;
                }
                model = feed;
            } else {
                // An index out of range returns null and may start a load.
                requestMoreFeeds();
            }
        }
        return model;
    }

    @Override
    public String getTypeName() {
        return "uc";
    }

    private void requestMoreFeeds() {
        if (feeds == null) {
            return;
        }
        if ((feeds.size() - lastPosition) <= 6 && !loaded) {
            currentPosition++;
            loaded = true;
            if (hasMore) {
                // The uid comes from the most recently selected feed, and the last item must exist
                // so its ctime can serve as the cursor.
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
