package com.quavatro.cyvozo.business.audio.union.listener;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

/**
 * 工会语音连麦回调.
 */
public interface AudioLinkActionListener {
    /**
     * 连麦回调
     *
     * @param linkInfo 连麦信息
     */
    void onLinkRequested(AudioLinkInfo linkInfo);

    /**
     * 是否同意连麦回调
     *
     * @param linkInfo 连麦信息
     */
    void onLinkResult(AudioLinkInfo linkInfo, int type);

    /**
     * 状态发生改变
     *
     * @param type 类型
     */
    void onLinkStateChanged(int type);

}
