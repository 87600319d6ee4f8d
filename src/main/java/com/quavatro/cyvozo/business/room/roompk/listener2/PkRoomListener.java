package com.quavatro.cyvozo.business.room.roompk.listener2;

import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.PushAddressChangeEntity;

/**
 * Room-side PK callbacks. Finish and cancel are separate calls, so a normal end and a cancelled
 * match can be told apart.
 */
public interface PkRoomListener {

    /**
     * PK开始
     *
     * @param matchId
     * @param selfUser     自己直播信息
     * @param opponentUser 对方直播信息
     */
    void onPkStart(String matchId, PKUserInfo selfUser, PKUserInfo opponentUser);

    /**
     * PK对手的分数更新
     *
     * @param selfScore     己方分数
     * @param opponentScore 对方分数
     * @param isBlue        是否是蓝队
     */
    void onScoreUpdate(int selfScore, int opponentScore, boolean isBlue);

    /**
     * 是否在PK中
     */
    boolean isPkInProgress();

    /**
     * 结束处理
     */
    public void onPkFinish();

    /**
     * 取消处理
     */
    public void onPkCancel();

    void onPushAddressChange(PushAddressChangeEntity data);
}
