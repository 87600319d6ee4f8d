/*
 * Declares the data source for a user's home page. It holds a UserModel behind a setter and
 * getter, and returns Observables for user info, live record counts and lists, and blacklist
 * state. Follow, unfollow and feed deletion return void. Two boolean flags are read and written
 * through paired getters and setters, and the feed and record lists are read as plain lists.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.user.blacklist.model.RootBlackStateModel;
import com.quavatro.cyvozo.business.user.entity.UserLiveRecordNumber;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.Observable;

public interface IUserHomeModel {

    /**
     * Tab indexes; DEFAULT resolves to TAB_HOMEPAGE, so 0, and all three are implicitly public
     * static final.
     */
    int TAB_HOMEPAGE = 0;//首页
    int TAB_DYNAMIC = 1;//动态
    int DEFAULT = TAB_HOMEPAGE;

    /**
     * 设置个人信息
     *
     * @param userModel
     */
    void setUserModel(UserModel userModel);

    /**
     * 获取个人信息
     */
    UserModel getUserModel();

    // 获取用户详细信息
    Observable<BeanResponse<UserResultModel>> getUserInfo();

    //获取个人全部直播记录和直播记录统计
    Observable<ObjectResponse<UserLiveRecordNumber>> getRecordNumber();

    //获取直播记录列表
    Observable<ObjectResponse<LiveRecordListModel>> getRecordList();

    //获取更多记录
    Observable<ObjectResponse<LiveRecordListModel>> getRecordListAndMore();

    //取消黑名单
    Observable<BeanResponse<BaseModel>> popOutBlackList();

    boolean isMySelf();

    void followUser(UserModel user);

    void unfollowUser(UserModel user);

    List<FeedUserInfoModel> getFeedsData();

    List<LiveModel> getRecordsData();

    void deleteFeed(FeedUserInfoModel model);

    boolean isHasLaHei();

    void setHasLaHei(boolean hasLaHei);

    boolean isBeLaHeied();

    void setBeLaHeied(boolean beLaHeied);

    boolean isBeFollow();

    Observable<BeanResponse<RootBlackStateModel>> getStateBlackList();

    /**
     * The two relation methods, this one and clearUserRelationCache, both handle the cached
     * relation: this one asks for the relation without it, the other clears it.
     */
    void getUserRelationWithoutCache();

    int getUserId();

    int getType();

    void clearUserRelationCache();
}
