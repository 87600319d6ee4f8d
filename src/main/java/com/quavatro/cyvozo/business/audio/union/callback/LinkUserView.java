package com.quavatro.cyvozo.business.audio.union.callback;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

/**
 * 连麦用户接口
 */
public interface LinkUserView {
    //设置标签
    void setLabel(int tag);

    //取得连麦信息
    AudioLinkInfo getLinkInfo();

    //设置连麦信息
    void setLinkInfo(AudioLinkInfo linkInfo);

    //设置状态
    void setStatus(boolean status);

    //设置静音 0/1
    void setMute(int muteStatus);

    //设置连麦值
    void setLinkValueText(int value);

    //设置麦位图片
    void setSeat(int index);
}
