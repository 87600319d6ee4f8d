/*
 * Carries out actions on the played feed: a one-time delete tip, deleting the feed on the server
 * and its local file, following or unfollowing its owner, and fetching relation and extra feed
 * info. Server calls go through FeedCtrl, whose Observable is returned for the caller to subscribe
 * to, or through UserService from ServiceCenter, which reports back through the given callbacks.
 */
package com.quavatro.cyvozo.business.shortvideo.player.feedmodel;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.player.model.ShortVideoPlayerOps;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.File;

import rx.Observable;

public class PlayerOpsImpl implements ShortVideoPlayerOps {

    @Override
    public boolean shouldShowDeleteTip() {
        // The first call returns true and stores false using apply, which writes in the
        // background; later calls return false for as long as the stored value stays false.
        boolean firstViewPlay = PreferenceManager.getInstance().getBoolean("FIRST_IN_SHORT_PLAY_DELETE", true);
        if (firstViewPlay) {
            PreferenceManager.getInstance().putBoolean("FIRST_IN_SHORT_PLAY_DELETE", false);
            PreferenceManager.getInstance().apply();
        }
        return firstViewPlay;
    }

    @Override
    public Observable deleteFeed(FeedUserInfoModel feedUser, HttpCallback<ObjectResponse<BaseModel>> deleteCallbk) {

        // feedUser must be non-null, since its feedId is read directly.
        return FeedCtrl.deleteFeed(feedUser.feedId, deleteCallbk);
    }

    @Override
    public void deleteLocalVideo(FeedUserInfoModel feedUser) {
        // The path is the finished-video directory followed by "<uid>_<feedId>"; for example uid
        // 12 and feedId 345 give the directory plus "12_345".
        StringBuilder localFilePath = new StringBuilder(VideoPaths.getFinishedVideoDir()).append(String.valueOf(feedUser.uid)).append("_")
                .append(String.valueOf(feedUser.feedId));
        File localVideo = new File(localFilePath.toString());
        // A missing file is skipped, and the boolean result of delete is not checked.
        if (localVideo.exists()) {
            localVideo.delete();
        }

    }

    @Override
    public void toggleFollow(FeedUserInfoModel curPlayingFeed, UserService.FollowCallback followCallback) {
        UserModel userInfo = curPlayingFeed != null ? curPlayingFeed.owner_info : null;
        // Returns without calling the callback when the feed or its owner_info is null.
        if (userInfo == null || curPlayingFeed == null) return;
        // A true result from needFollow leads to unfollowUser, and false leads to followUserNoTip.
        if (needFollow(curPlayingFeed)) {
            ServiceCenter.get(UserService.class).unfollowUser(userInfo, followCallback);
        } else {
            ServiceCenter.get(UserService.class).followUserNoTip(userInfo, followCallback);
        }
    }

    @Override
    public boolean needFollow(FeedUserInfoModel curPlayingFeed) {
        // A null feed gives true.
        if (curPlayingFeed == null) {
            return true;
        }
        // relation must be non-null, because equals is called on it; the strings "null" and
        // "befollow" give false, and any other value gives true.
        return !curPlayingFeed.relation.equals("null") && !curPlayingFeed.relation.equals("befollow");
    }

    @Override
    public void getUserRelation(FeedUserInfoModel curPlayingFeed, UserService.RelationCallback relationCallback) {
        // With a null feed nothing is requested and the callback is never called.
        if (curPlayingFeed != null) {
            ServiceCenter.get(UserService.class).getUserRelation(relationCallback, curPlayingFeed.uid);
        }
    }


    @Override
    public Observable loadFeedInfo(FeedUserInfoModel curPlayingFeed) {
        // Stays null for a null feed, so callers must check the result before subscribing.
        Observable observable = null;
        if (curPlayingFeed != null) {
            observable = FeedCtrl.getFeedMisc(String.valueOf(curPlayingFeed.uid), String.valueOf(curPlayingFeed.feedId), null);
        }
        return observable;
    }
}
