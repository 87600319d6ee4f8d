/*
 * Actions the player takes on a feed besides playback: delete tip, server and local delete, follow
 * toggle, relation lookup and extra info loading; PlayerOpsImpl implements it.
 */
package com.quavatro.cyvozo.business.shortvideo.player.model;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface ShortVideoPlayerOps {
    boolean shouldShowDeleteTip();

    /**
     * In PlayerOpsImpl a true result makes toggleFollow unfollow the owner.
     */
    boolean needFollow(FeedUserInfoModel feedUserInfoModel);

    Observable deleteFeed(FeedUserInfoModel feedUserInfoModel, HttpCallback<ObjectResponse<BaseModel>> mShortVideoCallback);

    void deleteLocalVideo(FeedUserInfoModel feedUserInfoModel);

    void toggleFollow(FeedUserInfoModel curPlayingFeed, UserService.FollowCallback mOnFollowStatusListener);

    void getUserRelation(FeedUserInfoModel curPlayingFeed, UserService.RelationCallback userRelationListener);

    /**
     * PlayerOpsImpl returns null here for a null feed.
     */
    Observable loadFeedInfo(FeedUserInfoModel curPlayingFeed);
}
