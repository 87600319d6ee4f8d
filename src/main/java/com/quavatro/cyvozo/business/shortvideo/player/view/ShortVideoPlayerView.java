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
}
