/*
 * Declares the work behind the user's own account screen. Most methods return void; the invite
 * link and the channel auth entity are returned directly, and only reqRedDot and toGetInkeTaskNum
 * take an HttpCallback.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.entity.ChannelAuthEntity;
import com.quavatro.cyvozo.business.user.account.entity.InkeTaskResultModel;
import com.quavatro.cyvozo.business.user.account.entity.RedDotResult;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface IMyViewModel {

    void getTaskCenterNum();

    void getUserStatisticInfo();

    void release();

    void reqRedDot(HttpCallback<RedDotResult> listener);

    /**
     * The click is reported by an int action code.
     */
    void upClickRedDot(int action);

    /**
     * 邀请好友
     */
    void inviteFriends();

    void getUserInfo();

    void getUserRank(int type);

    void getAuthInfo();

    String getInviteLink();

    void getChannelAuth();

    ChannelAuthEntity getmChannelAuthEntity();

    /**
     * 检测是否显示主播培训入口
     */
    void checkNeedLiverSchoolEnter();

    void toGetInkeTaskNum(HttpCallback<InkeTaskResultModel> listener);


}
