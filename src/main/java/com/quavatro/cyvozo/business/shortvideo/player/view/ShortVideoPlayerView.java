package com.quavatro.cyvozo.business.shortvideo.player.view;

import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.player.entity.UserIncomeEntity;

/**
 * Description: 短视频播放页面的view
 */

public interface ShortVideoPlayerView {
    /**
     * Methods the player page implements. showIncome takes the same UserIncomeEntity model that
     * the income request parses.
     */
    void showUserInfo(FeedUserInfoModel feedUserInfoModel, boolean isExist);

    void setFollowState(boolean isFollowed, int status);

    void showIncome(UserIncomeEntity userIncomeEntity);

    void showMessage(String msg);

    void showProgress(long cur, boolean show);

    void showLoading();

    void hideLoading();

    void onPause2();

    /** The like count and whether the viewer likes the feed, after a tap or a double tap. */
    void updateLikeState(long likeCount, boolean liked);

    void playLikeAnimation();

    /** The feed was deleted on the server: the page leaves it. */
    void onFeedDeleted();

    void onIncomeLoadFailed();
}
