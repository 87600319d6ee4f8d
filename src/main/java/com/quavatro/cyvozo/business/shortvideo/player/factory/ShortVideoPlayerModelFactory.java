/*
 * Builds the ShortVideoPlayerModel for an integer source type, with one method per constructor
 * shape: a feed plus a list, a list with a position and a user, a single feed with a tag, or
 * hot-tab paging data. The type sets don't overlap: 2, 7, 8, 9, 10, 11, 12, 13 and 14 go to
 * createPlayerModel, 0, 1 and 3 to createListPlayerModel, 4 and 6 to createTypedPlayerModel, and 5
 * to createHotFeedTabModel. A type outside a method's own set is reported to CrashReport as a
 * caught exception and null is returned, so callers must pick the right method and handle null.
 */
package com.quavatro.cyvozo.business.shortvideo.player.factory;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.player.ReqMoreFeedCallback;
import com.quavatro.cyvozo.business.shortvideo.player.model.ShortVideoPlayerModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.BaseShortVideoPlayerModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.FollowFeedModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.HallRecommendFeedModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.HotFeedTabModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.MessagePlayerModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.NearbyFeedModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.OtherUserCenterFeedModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.ProfileFeedPlayerModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.TopicAllFeedModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.TopicFeedModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.TopicFeedModel2;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.TopicFeedPlayerModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.TopicNewTabFeedModel;
import com.quavatro.cyvozo.business.shortvideo.player.feedmodel.UserCenterFeedModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoPlayerModelFactory {

    public static ShortVideoPlayerModel createPlayerModel(FeedUserInfoModel feed, ArrayList<FeedUserInfoModel> topicFeeds,
                                                          int type) {
        ShortVideoPlayerModel impl = null;
        // Types 7 and 13 share TopicFeedModel and types 8 and 9 share TopicFeedModel2, with the
        // type passed to the constructor. Any other value leaves impl null; for example type 3
        // here is logged as "type=3" and returns null, even though createListPlayerModel accepts
        // 3.
        switch (type) {
            case 2:
                impl = new TopicAllFeedModel(feed, topicFeeds);
                break;
            case 7:
            case 13:
                impl = new TopicFeedModel(feed, topicFeeds, type);
                break;
            case 10:
                impl = new FollowFeedModel(feed, topicFeeds);
                break;
            case 11:
                impl = new ProfileFeedPlayerModel(feed, topicFeeds);
                break;
            case 12:
                impl = new TopicFeedPlayerModel(feed, topicFeeds);
                break;
            case 8:
            case 9:
                impl = new TopicFeedModel2(feed, topicFeeds, type);
                break;
            case 14:
                impl = new TopicNewTabFeedModel(feed, topicFeeds);
                break;
        }

        // The unknown type is only reported, not thrown, so the caller keeps running with a null
        // model.
        if (impl == null) {
            CrashReport.postCatchedException(new Exception("ShortVideoPlayerModelFactory.get() l53 type=" + type));
        }
        return impl;
    }


    public static ShortVideoPlayerModel createListPlayerModel(List<FeedUserInfoModel> feeds, UserModel userModel, int currPos, int type) {
        BaseShortVideoPlayerModel impl = null;
        // An empty list is reported and returns null before any indexing, so feeds.get(currPos)
        // below is never reached with an empty list.
        if (CollectionUtils.isEmpty(feeds)) {
            CrashReport.postCatchedException(new Exception("ShortVideoPlayerModelFactory.get() H61 feeds is null type=" + type));
            return null;
        }
        switch (type) {
            case 3:
                // currPos must be a valid index into feeds, because get throws for any other
                // value; type 0 passes the position itself rather than the feed at it, and only
                // type 1 uses userModel.
                impl = new UserCenterFeedModel(feeds.get(currPos), feeds);
                break;
            case 1:
                impl = new OtherUserCenterFeedModel(feeds.get(currPos), feeds, userModel);
                break;
            case 0:
                impl = new NearbyFeedModel(currPos, feeds);
                break;
        }
        if (impl == null) {
            CrashReport.postCatchedException(new Exception("ShortVideoPlayerModelFactory.get() l72 type=" + type));
        }
        return impl;
    }

    /**
     * Only type 6 uses tag; type 4 builds a MessagePlayerModel from the feed alone.
     */
    public static ShortVideoPlayerModel createTypedPlayerModel(FeedUserInfoModel feed, int type, String tag) {
        BaseShortVideoPlayerModel impl = null;
        switch (type) {
            case 6:
                impl = new HallRecommendFeedModel(feed, tag);
                break;
            case 4:
                impl = new MessagePlayerModel(feed);
                break;
            default:
                CrashReport.postCatchedException(new Exception("ShortVideoPlayerModelFactory.get() l88 type=" + type));
                break;
        }
        return impl;
    }

    /**
     * Only type 5 is accepted, and all the paging arguments plus the callback are handed to
     * HotFeedTabModel unchanged.
     */
    public static ShortVideoPlayerModel createHotFeedTabModel(int pos, int pageCurrentNum, FeedUserInfoModel feed,
                                                              List<FeedUserInfoModel> feedList, int type,
                                                              ReqMoreFeedCallback reqMoreFeedCallback) {
        BaseShortVideoPlayerModel impl = null;
        switch (type) {
            case 5:
                impl = new HotFeedTabModel(pos, pageCurrentNum, feed, feedList, reqMoreFeedCallback);
                break;
            default:
                CrashReport.postCatchedException(new Exception("ShortVideoPlayerModelFactory.get() l99 type=" + type));
                break;
        }
        return impl;

    }
}
