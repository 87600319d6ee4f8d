package com.quavatro.cyvozo.business.room.roompk.listener2;

import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;

/**
 * Drives the PK display state: the running flag, countdown, punishment, match end and reset, plus
 * score, progress and opponent updates.
 */
public interface PkStateListener {
    /**
     * 设置PK状态
     */
    void setPkRunning(boolean isRunning);

    /**
     * 设置PK计时
     */
    void onCountdown();

    /**
     * PK惩罚
     */
    void onPunish();

    /**
     * 比赛结束
     */
    void onMatchEnd();

    /**
     * 重置
     */
    void onReset();

    /**
     * 进度更新
     *
     * @param selfScore
     * @param selfA
     * @param selfOtherWise
     * @param opponentScore
     * @param oppA
     */
    void onProgressChanged(int selfScore, int selfA, int selfOtherWise, int opponentScore, int oppA);

    /**
     * 分数更新
     *
     * @param selfScore     己方分数
     * @param opponentScore 对方分数
     */
    void onScoreChanged(int selfScore, int opponentScore);

    /**
     * 设置对手
     *
     * @param selfUser     自己直播信息
     * @param opponentUser 对方直播信息
     */
    void onOpponentChanged(PKUserInfo selfUser, PKUserInfo opponentUser);

    /**
     * 显示pk信息
     *
     * @param message
     */
    void onMessage(String message);
}
