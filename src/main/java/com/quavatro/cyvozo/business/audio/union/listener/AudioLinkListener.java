package com.quavatro.cyvozo.business.audio.union.listener;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

/**
 * 工会语音上麦回调.
 */
public interface AudioLinkListener {

    /**
     * 设置状态视图
     */
    void setStatus(boolean isTicking);

    /**
     * 设置下麦时间/ 等待时间
     */
    void setLinkValueText(int time_s);

    /**
     * 麦位改变
     *
     * @param roomSign 房间标识
     */
    void onSeatChanged(int roomSign);

    /**
     * 连麦信息回调
     *
     * @param linkInfo 连麦信息
     * @param action   动作
     */
    void onLinkInfoUpdated(AudioLinkInfo linkInfo, String action);

    /**
     * 获取麦位信息
     */
    AudioLinkInfo getLinkInfo();

}
